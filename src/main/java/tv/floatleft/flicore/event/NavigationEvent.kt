/*
 * Records a screen change from fromScreen to a target described by a NavigationType; Screen
 * carries the target's category, title and position.
 */
package tv.floatleft.flicore.event

/**
 * Track navigation of Screens in the app
 */
data class NavigationEvent(private val type: NavigationType, private val fromScreen: String) : BaseEvent() {

    override val eventName: String get() {
        return "NavigationEvent"
    }

    sealed class NavigationType {
        class Screen(
            private val category: String,
            private val title: String,
            private val position: Int
        ) : NavigationType()

    }
}
