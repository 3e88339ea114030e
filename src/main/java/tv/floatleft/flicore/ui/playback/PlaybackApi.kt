/*
 * Playback persistence contract for saving and reading a video's resume position and for recording
 * or reading a series' last-watched episode. Results come back through callbacks that take an
 * optional error first.
 */
package tv.floatleft.flicore.ui.playback

import tv.floatleft.flicore.data.domain.SeriesNextEpisode
import tv.floatleft.flicore.data.domain.Video

interface PlaybackApi {
    fun setCurrentEpisode(seriesId: String, season: Int?, episode: Int)
    fun getSeriesProgress(seriesId: String, callback: (Throwable?, SeriesNextEpisode) -> Unit)
    fun saveResumePosition(content: Video, position: Long, callback: ((Throwable?, Long?) -> Unit)? = null)
    fun getResumePosition(content: Video, callback: (Throwable?, Long) -> Unit)
}
