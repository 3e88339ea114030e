/*
 * Swaps screens without animating: it calls back at once, so the navigator removes the outgoing
 * view immediately.
 */
package com.tortarix.magellan.transitions;

import android.view.View;

import com.tortarix.magellan.Direction;
import com.tortarix.magellan.NavigationType;

public final class NoAnimationTransition implements Transition {

  @Override public final void a(View from, View to, NavigationType operation, Direction direction, Transition.Callback callback) {
    // Neither view is moved or faded, so nothing has to wait before completion is reported.
    callback.a();
  }
}
