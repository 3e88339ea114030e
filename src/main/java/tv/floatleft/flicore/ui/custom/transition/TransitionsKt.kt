/*
 * Navigator extensions that pass overrideTransition a NoAnimationTransition or a
 * SlideOverTransition and return its result for chaining.
 */
package tv.floatleft.flicore.ui.custom.transition

import com.tortarix.magellan.Navigator
import com.tortarix.magellan.transitions.NoAnimationTransition

fun Navigator.noAnimationTransition(): Navigator {
    return this.overrideTransition(NoAnimationTransition())
}

fun Navigator.slideOverTransition(): Navigator {
    return this.overrideTransition(SlideOverTransition())
}
