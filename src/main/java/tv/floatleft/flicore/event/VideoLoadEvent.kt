/*
 * Video load event holding an error flag, category and title under a constant name.
 */
package tv.floatleft.flicore.event

data class VideoLoadEvent(
        private val withError: Boolean,
        private val category: String,
        private val title: String,
) : BaseEvent() {

    override val eventName: String
        get() = "VideoLoadEvent"
}
