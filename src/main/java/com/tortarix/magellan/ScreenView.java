package com.tortarix.magellan;

/**
 * The view of a {@link Screen}.
 */
public interface ScreenView<S extends Screen> {

  void setScreen(S screen);

  S getScreen();
}
