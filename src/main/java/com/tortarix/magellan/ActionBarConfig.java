package com.tortarix.magellan;

/**
 * What the navigator tells the activity after each navigation: whether the new screen shows the
 * action bar, and whether the change is animated.
 */
public final class ActionBarConfig {

  private final boolean visible;
  private final boolean animated;

  ActionBarConfig(boolean visible, boolean animated) {
    this.visible = visible;
    this.animated = animated;
  }

  /** Whether the change is animated. */
  public boolean a() {
    return animated;
  }

  /** Whether the action bar is shown. */
  public boolean b() {
    return visible;
  }
}
