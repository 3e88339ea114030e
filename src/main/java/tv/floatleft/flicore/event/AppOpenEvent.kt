package tv.floatleft.flicore.event

/**
 * This will be used to track when the app is opened.
 */
data class AppOpenEvent(private val withError: Boolean) : BaseEvent() {

    /**
     * The name is fixed; withError never changes it.
     */
    override val eventName: String get() {
        return "AppOpenEvent"
    }

}
