/*
 * Defines how content components report user choices (ranges, seasons, items, folders, playlists,
 * episodes, options, refresh) back to their host. Only onSeasonSelected has a default body, which
 * hands off to SeasonHelper to record the season as an analytics sub-screen view.
 */
package tv.floatleft.flicore.ui.custom.components

import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.Show

/**
 * Callbacks from content components to their host.
 */
interface ContentCallbacks {
    fun onRangeSelected(start: Int, end: Int)
    fun onSeasonSelected(season: Int, name: String) = SeasonHelper.showSeason(season, name)
    fun onItemSelected(viewAll: ViewAll)
    fun onFolderSelected(category: Category)
    fun onPlaylistSelected(channel: Channel2)
    fun onEpisodeChanged(video: Video, position: Int)
    fun onOptionSelected(show: Show)
    fun onRefresh()
    fun onEpisodeUpdated(video: Video, index: Int)
    object SeasonHelper {
        // A null name falls back to a label built from the number, so season 3 is tracked as
        // "Season 3" under the "Season" type.
        fun showSeason(season: Int, name: String?) {
            Analytics.navigationTracker.trackSubScreen(
                name ?: "Season $season", "Season"
            )
        }
    }
}
