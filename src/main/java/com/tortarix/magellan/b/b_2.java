package com.tortarix.magellan.b;

import android.view.View;

import com.tortarix.magellan.d;
import com.tortarix.magellan.j;

public final class b_2 implements c {

  /**
   * Runs no animation and invokes the callback immediately, on the calling thread.
   */
  @Override public final void a(View from, View to, j operation, d direction, c.a_2 callback) {
    callback.a();
  }
}
