/*
 * Implements the playback persistence contract on an optional resume-position repository. Reads of
 * resume positions go through the repository's fetch method, while every write goes straight to
 * its data source. Without a repository, getResumePosition and getSeriesProgress never call back,
 * but saving still does.
 */
package tv.floatleft.flicore.ui.playback

import tv.floatleft.flicore.config.getVideo
import tv.floatleft.flicore.data.domain.ResumePosition
import tv.floatleft.flicore.data.domain.SeriesNextEpisode
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.vast.toSeconds

open class PlaybackController(private val repository: ResumePositionRepository?): PlaybackApi {
    final override fun getResumePosition(content: Video, callback: (Throwable?, Long) -> Unit) {
        // A null fetch result is reported as position 0, and the callback always gets a null
        // error.
        repository?.fetchResumePosition(content.contentId) { _err, resumePosition ->
            val pos = resumePosition?.position ?: 0L
            callback(null, pos)
        }
    }

    override fun saveResumePosition(content: Video, position: Long, callback: ((Throwable?, Long?) -> Unit)?) {
        // Stores 0 instead of the position when the video or the watched time is below the configured
        // minimum, or when the watched share has reached the configured limit
        var pos = position

        // Example: with minProgress 0.9, 95000 of 100000 ms gives 0.95, so 0 is stored.
        // The configured minimums are in seconds.
        if (content.videoInfo.msDuration.toSeconds() <= getVideo().resumeMinDuration
            || pos.toSeconds() <= getVideo().resumeMinPosition
            || !(pos / content.videoInfo.msDuration.toFloat() < getVideo().resumeMaximumProgress)
        ) {
            // The negated comparison also resets the position when the ratio is NaN.
            pos = 0
        }

        // Writes go to the data source directly, whereas reads use fetchResumePosition.
        repository?.let { repo ->
            val resumePosition = ResumePosition(content.contentId, pos)
            repo.resumePositionDataSource.saveResumePosition(resumePosition.contentId, resumePosition.position)
        }
        // The callback runs even with no repository, always with null for both error and value.
        callback?.invoke(null, null)
    }

    final override fun getSeriesProgress(seriesId: String, callback: (Throwable?, SeriesNextEpisode) -> Unit) {
        repository?.let { repo ->
            val (season, episode) = repo.resumePositionDataSource.getLastWatchedEpisode(seriesId) ?: Pair<Int?, Int>(null, 0)
            callback(null, SeriesNextEpisode(season, episode))
        }
    }

    final override fun setCurrentEpisode(seriesId: String, season: Int?, episode: Int) {
        // Without a repository the episode is not recorded.
        repository?.let { repo ->
            repo.resumePositionDataSource.saveLastWatchedEpisode(seriesId, season, episode)
        }
    }
}
