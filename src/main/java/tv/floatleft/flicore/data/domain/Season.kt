/*
 * A season of content whose title defaults to its number, e.g. "Season 2", holding a mutable
 * episode list that hasEpisodes checks.
 */
package tv.floatleft.flicore.data.domain

class Season(
        contentId: String = "",
        index: Int = -1,
        val seasonNumber: Int = 1,
        title: String = "Season $seasonNumber",
        var episodes: MutableList<Video> = mutableListOf(),
        private var deepLinkId: String = ""
) : Content(index, contentId, title) {

    val hasEpisodes: Boolean
        get() = episodes.isNotEmpty()
}
