/*
 * Animates a swap between two views with translation animators that start together, and calls back
 * once the whole set ends.
 */
package com.tortarix.magellan.transitions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import com.tortarix.magellan.Direction;
import com.tortarix.magellan.NavigationType;

public final class DefaultTransition implements Transition {

  @Override
  public final void a(View from, View to, NavigationType operation, Direction direction,
      final Transition.Callback callback) {

    int directionSign = direction.sign;
    int toFrom = 0;
    int toTo = 0;
    Property property = View.TRANSLATION_X;

    switch (operation) {
      case GO:
        property = View.TRANSLATION_X;
        // For GO with sign 1 and width 1080, the outgoing view moves from 0 to -1080 while the
        // incoming one moves from 1080 to 0, so the new view enters from the right; sign -1
        // mirrors this.
        toFrom = from == null ? 0 : -from.getWidth() * directionSign;
        toTo = to.getWidth() * directionSign;
        break;
      case SHOW:
        property = View.TRANSLATION_Y;
        // Forward, the outgoing view stays put while the incoming one rises from its height to 0;
        // backward, the incoming one stays while the outgoing one drops by its height.
        toFrom = direction == Direction.FORWARD ? 0 : from.getHeight();
        toTo = direction == Direction.BACKWARD ? 0 : to.getHeight();
        break;
    }

    AnimatorSet set = new AnimatorSet();
    if (from != null) {
      set.play(
          ObjectAnimator.ofFloat(from, property, 0, toFrom)
      );
    }
    set.play(
        ObjectAnimator.ofFloat(to, property, toTo, 0)
    );
    set.addListener(new AnimatorListenerAdapter() {
      @Override public final void onAnimationEnd(Animator animation) {
        callback.a();
      }
    });
    set.start();
  }
}
