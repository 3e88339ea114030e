package com.tortarix.magellan.b;

import android.view.View;

import com.tortarix.magellan.d;
import com.tortarix.magellan.j;

public interface c {

  /**
   * Both implementations call callback.a() once the transition has finished.
   */
  void a(View from, View to, j operation, d direction, a_2 callback);

  interface a_2 {

    void a();
  }
}
