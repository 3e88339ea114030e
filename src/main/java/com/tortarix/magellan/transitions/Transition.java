/*
 * Declares the view-swap animation hook; DefaultTransition implements it and calls the Callback
 * once its animators end.
 */
package com.tortarix.magellan.transitions;

import android.view.View;

import com.tortarix.magellan.Direction;
import com.tortarix.magellan.NavigationType;

public interface Transition {

  void a(View from, View to, NavigationType operation, Direction direction, Callback callback);

  interface Callback {

    void a();
  }
}
