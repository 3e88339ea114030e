package tv.floatleft.flicore.event

/**
 * Deep link event described by [category], [action] and [label]
 */
data class DeepLinkEvent(
    private val category: String,
    private val action: String,
    private val label: String
) : BaseEvent() {
    /**
     * Fixed name; category, action and label never change it.
     */
    override val eventName: String get() {
        return "DeepLinkEvent"
    }
}
