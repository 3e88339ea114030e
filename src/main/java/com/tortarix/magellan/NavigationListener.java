package com.tortarix.magellan;

/**
 * Implemented by the activity: told after each navigation how the action bar should look.
 */
public interface NavigationListener {

  void onNavigate(ActionBarConfig actionBarConfig);
}
