package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;

/** Stand-in for the Google Cast framework (not served): only the members the app calls. */
public final class CastButtonFactory {
  private CastButtonFactory() {}

  /** Binds the route button to the cast routes; with no cast devices reachable it offers none. */
  public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
  }

  /**
   * Finds the route button's menu item; with no cast devices reachable it stays hidden.
   * Throws IllegalArgumentException when the menu has no such item, as the framework does.
   */
  public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
    MenuItem item = menu.findItem(menuResourceId);
    if (item == null) {
      throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
    }
    item.setVisible(false);
    return item;
  }
}
