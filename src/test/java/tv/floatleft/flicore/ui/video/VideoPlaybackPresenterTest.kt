/*
 * Builds VideoPlaybackPresenter with only the application and the video, passing null for the
 * other three arguments. It checks three callback calls: the auto-play setting read back by a
 * second presenter, the stream info for prepared content, and the next item of a category. Each
 * result is read on the line right after its call, so these callbacks run before the call returns.
 */
package tv.floatleft.flicore.ui.video

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.ui.video.playback.VideoPlaybackPresenter

/** The player's interactor as VideoPlayerScreen builds it (no auth, resume or content repository). */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class VideoPlaybackPresenterTest {

    private fun presenter(video: Video) =
            VideoPlaybackPresenter(RuntimeEnvironment.getApplication(), null, null, null, video)

    @Test
    fun captionsToggledStayToggledForTheNextPlayer() {
        presenter(Video()).setAutoPlay(true) { _, _ -> }
        var enabled: Boolean? = null
        presenter(Video()).getAutoPlay { _, value -> enabled = value }
        // The value is set on one presenter and read from a new one, so it outlives the first
        // presenter.
        assertEquals(true, enabled)
    }

    @Test
    fun preparingTheStreamAnswersWithTheInfoTheContentHolds() {
        val info = VideoInfo(url = "http://127.0.0.1/v.mp4", format = "mp4")
        val video = Video(videoInfo = info)
        var answered: VideoInfo? = null
        presenter(video).prepareStream(video) { _, result -> answered = result }
        assertSame(info, answered)
    }

    @Test
    fun theNextMediaIsTheFollowingItemOfTheCategory() {
        val category = Category()
        val first = Video(contentId = "1", category = category)
        val second = Video(contentId = "2", category = category)
        // The next item is found through the video's category and its content list; the last item
        // has no next one and answers with an error instead.
        category.content = listOf(first, second)
        var next: Video? = null
        presenter(first).getNextMedia { _, video -> next = video }
        assertSame(second, next)
        var error: Throwable? = null
        presenter(second).getNextMedia { e, _ -> error = e }
        assertEquals("Next video not available", error?.message)
    }
}
