/*
 * Contract for per-content playback positions and the last watched season and episode of each
 * series.
 */
package tv.floatleft.flicore.data.resume.source

interface ResumePositionDataSource {
    fun getResumePosition(contentId: String): Long
    fun saveResumePosition(contentId: String, position: Long)
    fun saveLastWatchedEpisode(seriesId: String, season: Int?, episode: Int)
    fun getLastWatchedEpisode(seriesId: String): Pair<Int?, Int>?
}
