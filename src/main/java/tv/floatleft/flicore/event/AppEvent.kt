/*
 * Records an app lifecycle event; every type reports the same name, so the type is kept only as a
 * private field.
 */
package tv.floatleft.flicore.event

/**
 * App-level event of a given type
 */
data class AppEvent(private val type: AppEventType, private val codeInstall: Int) : BaseEvent() {
    override val eventName: String get() {
        return "AppEvent"
    }

    sealed class AppEventType {
        object Launch : AppEventType()
        object Exit : AppEventType()
        object Install : AppEventType()
        object Update : AppEventType()
    }
}
