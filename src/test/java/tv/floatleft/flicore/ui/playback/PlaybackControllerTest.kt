package tv.floatleft.flicore.ui.playback

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.data.resume.source.ResumePositionPreferencesDataSource

/**
 * The resume rules the player saves by (bundled config: minimum duration 120 s, minimum position
 * 30 s, maximum progress 0.95), read back as the springboards read them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class PlaybackControllerTest {

    private fun saved(durationMs: Long, positionMs: Long): Long {
        val app = RuntimeEnvironment.getApplication()
        FLIConfig.getModelFor(app)
        val prefs = app.getSharedPreferences("resume_test", Context.MODE_PRIVATE)
        val controller = PlaybackController(ResumePositionRepository(ResumePositionPreferencesDataSource(prefs, prefs)))
        val video = Video(contentId = "c$durationMs-$positionMs", videoInfo = VideoInfo(msDuration = durationMs))
        controller.saveResumePosition(video, positionMs)
        var read = -1L
        controller.getResumePosition(video) { _, position -> read = position }
        return read
    }

    @Test
    fun aLongEnoughWatchIsKeptAndTooShortOrFinishedOnesSaveZero() {
        assertEquals(300_000L, saved(600_000L, 300_000L))
        // Too little watched, too short a video, and watched past the maximum progress.
        assertEquals(0L, saved(600_000L, 20_000L))
        assertEquals(0L, saved(100_000L, 60_000L))
        assertEquals(0L, saved(600_000L, 580_000L))
    }
}
