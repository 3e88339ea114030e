package tv.floatleft.flicore.data.domain

/**
 * A selected TV provider, tracked as the screen's content.
 */
class MvpdContent(val provider: MvpdProvider?) : Content(contentId = provider?.id ?: "", title = provider?.displayName ?: "")
