/*
 * Runs springboard-to-player flows from a fresh launcher against the StubServer: resuming a movie
 * from a saved position, listing a series' first season and playing on to the next episode, and
 * recording the last episode picked from another season. Screens are pushed with
 * SingleActivity.c().d and read back with SingleActivity.c().a(), and runUntil turns the looper
 * until each awaited view or state appears. openSeries is shared by the two series tests and
 * returns the Show whose seasons they inspect, while stored reads the resume position kept by the
 * application's repository.
 */
package tv.floatleft.flicore.ui.springboard

import android.os.Looper
import android.view.View
import com.google.android.exoplayer2.ag
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.tortarix.magellan.support.SingleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.runUntil
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.data.domain.Show
import android.widget.ListView
import android.widget.TextView
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.video.VideoPlayerScreen
import java.time.Duration
import tv.floatleft.flicore.ui.freshLauncher
import tv.floatleft.flicore.ui.startServer

/** From the launcher (ClientApp, MobileActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class SpringboardPlayTest {

    private lateinit var server: StubServer
    private lateinit var activity: MobileActivity

    @Before
    fun setUp() {
        server = startServer()
        activity = freshLauncher().get()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun aMoviePlaysFromItsStoredResumePositionAfterTheResumePrompt() {
        val video = Video(contentId = "resume-movie", title = "A movie",
                videoInfo = VideoInfo(url = server.baseUrl() + "/vast/media/movie.mp4?duration=600", format = "mp4"))
        // The position is stored before the springboard opens, so the play button leads to the
        // resume prompt, whose positive button takes the stored 200_000.
        activity.flicoreApplication.repository.resumePositionDataSource.saveResumePosition("resume-movie", 200_000L)
        SingleActivity.c().d(MovieSpringboardScreen(video))
        runUntil { activity.findViewById<View>(R.id.play_btn) != null }
        activity.findViewById<View>(R.id.play_btn).performClick()
        runUntil { activity.findViewById<View>(R.id.overlayDialogPositiveButton) != null }
        activity.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        runUntil { (SingleActivity.c().a() as? VideoPlayerScreen)?.view?.findViewById<SimpleExoPlayerView>(R.id.player_view)?.player != null }
        val player = SingleActivity.c().a() as VideoPlayerScreen
        val exo = player.view.findViewById<SimpleExoPlayerView>(R.id.player_view).player as ag
        // Passes only once exo.n() is more than 2_000 above the saved 200_000.
        runUntil { exo.n() > 202_000L }
        assertTrue("position ${exo.n()}", exo.n() > 202_000L)

        // Leaving the player keeps where it stopped.
        activity.onBackPressed()
        // The stored value stays at 200_000 until the player writes a new one, so this waits for
        // that change; the next check then bounds it between 200_000 and 210_000.
        runUntil { stored("resume-movie") != 200_000L }
        val saved = stored("resume-movie")
        assertTrue("saved $saved", saved > 200_000L && saved < 210_000L)
    }

    @Test
    fun aSeriesFromTheHomeRowsListsSeasonOneInOrderAndPlaysAnEpisodeThenTheNext() {
        openSeries()
        val list = activity.findViewById<ListView>(R.id.content_list_view)
        // The adapter's first four entries are skipped and episodes start at index 4, the same
        // position read below for the first episode's title. The order is numeric: 1-10 comes
        // after 1-2, where a text sort would put it before.
        val episodes = (4 until list.adapter.count).map { (list.adapter.getItem(it) as Video).contentId }
        assertEquals(listOf("ep-night-1-1", "ep-night-1-2", "ep-night-1-10"), episodes)
        // What a tap on the first episode's thumbnail sends.
        (SingleActivity.c().a() as SeriesSpringboardScreen).view.onRangeSelected(0, 0)
        runUntil { SingleActivity.c().a() is VideoPlayerScreen }
        val title = (SingleActivity.c().a() as VideoPlayerScreen).view.findViewById<TextView>(R.id.title_txt)
        runUntil { title.text.isNotEmpty() }
        assertEquals((list.adapter.getItem(4) as Video).title, title.text.toString())
        // At its end (43 min) the player goes on to the season's next episode.
        repeat(270) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) }
        runUntil { title.text.toString() == (list.adapter.getItem(5) as Video).title }
        assertEquals((list.adapter.getItem(5) as Video).title, title.text.toString())
    }

    @Test
    fun anEpisodePickedFromTheSecondSeasonIsRecordedAsTheSeriesLastEpisodeUnderThatSeason() {
        val show = openSeries()
        val springboard = SingleActivity.c().a() as SeriesSpringboardScreen
        // What a tap on the second season's tab, then on its first episode, sends.
        springboard.view.onSeasonSelected(1, "")
        // The second season's episodes load only after its tab is selected, so the pick waits for
        // them.
        runUntil { show.seasons[1]?.hasEpisodes == true }
        springboard.view.onRangeSelected(0, 1)
        runUntil { SingleActivity.c().a() is VideoPlayerScreen }
        // onRangeSelected took (0, 1), while the recorded pair is (1, 0): season index first, then
        // episode index.
        assertEquals(Pair(1, 0), activity.flicoreApplication.repository.resumePositionDataSource.getLastWatchedEpisode("show-night"))
    }

    /** Opens the home rows' series "show-night" on its springboard, once its first season is listed. */
    private fun openSeries(): Show {
        val home = SingleActivity.c().a() as HomeScreen
        runUntil { home.isContentLoaded() }
        val show = home.categories!!.flatMap { it.content }.first { it.contentId == "show-night" } as Show
        SingleActivity.c().d(SeriesSpringboardScreen(show, false))
        // More than four adapter entries means at least one episode follows the four leading
        // entries that the series test skips.
        runUntil { (activity.findViewById<ListView>(R.id.content_list_view)?.adapter?.count ?: 0) > 4 }
        return show
    }

    private fun stored(id: String) = activity.flicoreApplication.repository.resumePositionDataSource.getResumePosition(id)
}
