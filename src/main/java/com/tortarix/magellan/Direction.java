package com.tortarix.magellan;

/**
 * The direction of a navigation: FORWARD when a screen is added, BACKWARD when one is removed.
 */
public enum Direction {

  FORWARD(1),
  BACKWARD(-1);

  /** 1 forward, -1 backward: transitions scale their offsets by it. */
  public final int sign;

  Direction(int sign) {
    this.sign = sign;
  }

  public int sign() {
    return sign;
  }
}
