package tv.floatleft.flicore.event

/**
 * App-level event of a given type
 */
data class AppEvent(private val type: AppEventType, private val codeInstall: Int) : BaseEvent() {
    /**
     * Every AppEvent reports this one name, whatever its type.
     */
    override fun getEventName(): String {
        return "AppEvent"
    }

    sealed class AppEventType {
        object Launch : AppEventType()
        object Exit : AppEventType()
    }
}
