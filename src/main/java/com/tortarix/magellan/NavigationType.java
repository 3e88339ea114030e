package com.tortarix.magellan;

/**
 * How a navigation is animated: GO slides sideways, SHOW slides up or down, NO_ANIM does not move.
 */
public enum NavigationType {
  GO,
  SHOW,
  NO_ANIM
}
