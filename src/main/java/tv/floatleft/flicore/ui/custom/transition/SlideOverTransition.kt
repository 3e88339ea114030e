/*
 * Animates navigation between two views by sliding them along the x axis, then calls the callback
 * once the animation set ends.
 */
package tv.floatleft.flicore.ui.custom.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.tortarix.magellan.Direction
import com.tortarix.magellan.NavigationType
import com.tortarix.magellan.transitions.Transition

class SlideOverTransition : Transition {
    override fun a(from: View, to: View, navType: NavigationType, direction: Direction, callback: Transition.Callback) {
        var fromX = 0
        var toX = 0
        val fromProperty = View.TRANSLATION_X
        val toProperty = View.TRANSLATION_X
        val sign = direction.sign()
        // Only GO navigation slides; other navigation types keep both views in place
        when (navType) {
            NavigationType.GO -> {
                // On GO forward only the incoming view moves, from -width·sign to 0. On GO
                // backward only the outgoing view moves, from 0 to width·sign; with sign 1 and
                // width 1080 it slides from 0 to 1080.
                fromX = if (direction == Direction.FORWARD) 0 else from?.width?.times(sign)!!
                toX = if (direction == Direction.BACKWARD) 0 else -to.width * sign
            }
            else -> {}
        }

        val set = AnimatorSet()

        // Both animators start together. For other navigation types they run from 0 to 0, so the
        // callback still fires.
        set.play(ObjectAnimator.ofFloat(from, fromProperty, 0f, fromX.toFloat()))
        set.play(ObjectAnimator.ofFloat(to, toProperty, toX.toFloat(), 0f))
        set.addListener(AnimationEndListener(callback))
        set.start()
    }

    class AnimationEndListener(private val callback: Transition.Callback) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback.a()
        }
    }
}
