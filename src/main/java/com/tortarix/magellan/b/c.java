package com.tortarix.magellan.b;

import android.view.View;

import com.tortarix.magellan.Direction;
import com.tortarix.magellan.NavigationType;

public interface c {

  /**
   * Both implementations call callback.a() once the transition has finished.
   */
  void a(View from, View to, NavigationType operation, Direction direction, a_2 callback);

  interface a_2 {

    void a();
  }
}
