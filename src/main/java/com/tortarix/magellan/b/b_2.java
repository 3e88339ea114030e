package com.tortarix.magellan.b;

import android.view.View;

import com.tortarix.magellan.Direction;
import com.tortarix.magellan.NavigationType;

public final class b_2 implements c {

  /**
   * Runs no animation and invokes the callback immediately, on the calling thread.
   */
  @Override public final void a(View from, View to, NavigationType operation, Direction direction, c.a_2 callback) {
    callback.a();
  }
}
