/*
 * Stores resume positions and last watched episodes in two SharedPreferences files. Positions are
 * kept per content id as Gson JSON of a ResumePosition. Older entries stored as raw Long values
 * are rewritten to JSON, either all at once on construction or one at a time when a read meets
 * one. Episodes are kept per series id as text such as S2:E5.
 */
package tv.floatleft.flicore.data.resume.source

import android.content.SharedPreferences
import com.google.gson.Gson
import tv.floatleft.flicore.data.domain.ResumePosition
import tv.floatleft.flicore.util.android.putPreference

class ResumePositionPreferencesDataSource(
    private val resumePositionPreferences: SharedPreferences,
    private val seriesLastEpisodeWatchedPreferences: SharedPreferences
) : ResumePositionDataSource {

    init {
        migrateLegacyPositions()
    }

    /**
     * Rewrites every non-String entry as JSON, casting each such value to Long, so later getString
     * reads of those keys succeed.
     */
    private fun migrateLegacyPositions() {
        val legacyResumePositions =
                resumePositionPreferences.all.filterValues { it !is String }
        legacyResumePositions.forEach {
            saveResumePosition(it.key, it.value as Long)
        }
    }

    override fun saveResumePosition(contentId: String, position: Long) {
        StringBuilder(saving).append(contentId).append(" saved: ").append(position).append("ms.")
        val resumePosition = ResumePosition(contentId, position)
        val json = Gson().toJson(resumePosition)
        resumePositionPreferences.putPreference(contentId, json)
    }

    override fun getResumePosition(contentId: String): Long {
        /* New preference. */
        val json: String? = try {
            // A missing key gives an empty string. A key still holding a Long makes getString
            // throw a ClassCastException, and the catch then converts that entry in place.
            resumePositionPreferences.getString(contentId, "")
        } catch (exception: Exception) {
            /* Try to update old resume position preference. */
            val longValue = resumePositionPreferences.getLong(contentId, 0L)
            StringBuilder(updating).append(contentId).append(" saved: ").append(longValue).append("ms.")
            val resumePosition = ResumePosition(contentId, longValue, null)
            val updatedJson = Gson().toJson(resumePosition)
            resumePositionPreferences.putPreference(contentId, updatedJson)
            updatedJson
        }
        val toReturn: ResumePosition? = Gson().fromJson(json, ResumePosition::class.java)
        // If Gson yields no object, as for an empty string, the position falls back to 0.
        return toReturn?.position ?: 0L
    }


    companion object {
        private const val saving : String = "Resume position for content id "
        private const val updating : String = "Update resume position for content id "
    }

    /**
     * Drops the leading letter of each colon-separated part, so S2:E5 gives (2, 5) and E7 gives
     * (null, 7).
     */
    private fun parseEpisodePair(lastEpisodeWatched: String): Pair<Int?, Int> {
        val numbers = lastEpisodeWatched.split(":")
                .map { it.replaceRange(0..0, "").toInt() }
        return if (numbers.size > 1) Pair(numbers[0], numbers[1]) else Pair(null, numbers[0])
    }

    override fun saveLastWatchedEpisode(seriesId: String, season: Int?, episode: Int) {
        val lastEpisodeWatched = buildString {
            // The season part is left out when season is null, so the stored text is just E plus
            // the episode.
            if (season != null) append("S").append(season).append(":")
            append("E").append(episode)
        }
        StringBuilder("Last watched episode for series@").append(seriesId).append(": ").append(lastEpisodeWatched)
        seriesLastEpisodeWatchedPreferences.putPreference(seriesId, lastEpisodeWatched)
    }

    override fun getLastWatchedEpisode(seriesId: String): Pair<Int?, Int>? {
        val lastEpisodeWatched = seriesLastEpisodeWatchedPreferences.getString(seriesId, null)
        // Returns null when the series has no saved entry.
        return lastEpisodeWatched?.let { parseEpisodePair(it) }
    }
}
