/*
 * Screen view event holding a page title and path under a constant name.
 */
package tv.floatleft.flicore.event

data class ScreenViewEvent(
        val pageTitle: String,
        val pagePath: String,
) : BaseEvent() {

    override val eventName: String
        get() = "ScreenViewEvent"
}
