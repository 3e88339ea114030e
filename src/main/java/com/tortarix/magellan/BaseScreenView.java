/*
 * A FrameLayout base for screen views that stores the screen the navigator passes to setScreen and
 * returns it from getScreen; it is null until set.
 */
package com.tortarix.magellan;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout that knows its screen.
 */
public class BaseScreenView<S extends Screen> extends FrameLayout implements ScreenView<S> {

  private S screen;

  public BaseScreenView(Context context) {
    super(context);
  }

  @Override
  public void setScreen(S screen) {
    this.screen = screen;
  }

  @Override
  public S getScreen() {
    return screen;
  }
}
