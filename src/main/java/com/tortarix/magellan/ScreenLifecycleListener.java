package com.tortarix.magellan;

/**
 * Screen lifecycle listener: the navigator calls {@link #a(Screen)} each time a screen is shown.
 */
public abstract class ScreenLifecycleListener {

  /** A screen has been shown. */
  public void a(Screen<?> screen) {
  }
}
