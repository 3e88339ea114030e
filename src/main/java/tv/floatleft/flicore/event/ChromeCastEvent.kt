package tv.floatleft.flicore.event

/**
 * This will be used to track chromecast usage.
 */
data class ChromeCastEvent(val action: String) : BaseEvent() {

    /**
     * The name is constant; the action string never affects it.
     */
    override val eventName: String get() {
        return "ChromeCastEvent"
    }

}
