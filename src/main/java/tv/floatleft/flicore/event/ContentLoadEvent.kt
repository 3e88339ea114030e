package tv.floatleft.flicore.event

/**
 * This will be used to track when content is loaded.
 */
data class ContentLoadEvent(
    private val withError: Boolean = false,
    private val category: String,
    private val title: String,
    private val position: Int
) : BaseEvent() {

    /**
     * Fixed name regardless of error flag, category, title or position.
     */
    override val eventName: String get() {
        return "ContentLoadEvent"
    }
}
