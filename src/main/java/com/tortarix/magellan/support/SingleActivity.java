/*
 * Base activity that keeps one Navigator in a static field, creates it through the subclass's b()
 * on the first onCreate, and forwards lifecycle, state saving, back presses and options menu calls
 * to it. Resume, pause and destroy reach the navigator only when its a(this) returns true for this
 * activity.
 */
package com.tortarix.magellan.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.tortarix.magellan.Navigator;

public abstract class SingleActivity extends AppCompatActivity {

  /**
   * Static, so every activity subclass shares one navigator, and it outlives activity recreation.
   */
  private static Navigator k_5;

  public static Navigator c() {
    return k_5;
  }

  public abstract Navigator b();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the first activity to be created calls b(); later activities, including recreated ones,
    // reuse that navigator.
    if (k_5 == null) {
      k_5 = b();
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    // Runs after onCreate, so k_5 is already set here.
    k_5.a(this, savedInstanceState);
    super.onPostCreate(savedInstanceState);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    k_5.a(outState);
  }


  @Override public void onResume() {
    super.onResume();
    if (c().a(this)) {
      c().resumed = true;
      c().a().onResume(this);
    }
  }

  @Override public void onPause() {
    if (c().a(this)) {
      c().resumed = false;
      c().a().onPause(this);
    }
    super.onPause();
  }

  @Override public void onDestroy() {
    Navigator navigator = c();
    if (navigator.a(this)) {
      navigator.d();
      navigator.a = null;
      navigator.c = null;
      navigator.b = null;
    }
    super.onDestroy();
  }

  @Override public void onBackPressed() {
    boolean consumed = c().a().handleBack();
    // The back press reaches the system only when handleBack declines it and b() returns true;
    // otherwise c() handles it.
    if (!consumed && !c().b()) {
      c().c();
      consumed = true;
    }
    if (!consumed) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    c().a(menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    c().b(menu);
    return super.onPrepareOptionsMenu(menu);
  }
}
