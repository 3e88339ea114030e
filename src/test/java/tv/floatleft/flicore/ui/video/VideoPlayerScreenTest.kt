/*
 * Drives the video player from a fresh launcher against the StubServer through sign-in, provider
 * and purchase checks, player errors, leaving with back, playing on through a row's episodes, and
 * analytics events. Screens are pushed with SingleActivity.c().d. current reads
 * SingleActivity.c().a() on every use, so a check sees whatever is on top at that moment. waitFor
 * polls a named condition, play advances the main looper's clock in 5-second steps, and exo
 * returns the ag player only while the given screen is a VideoPlayerScreen. tearDown signs out,
 * resets the billing store and stops the server.
 */
package tv.floatleft.flicore.ui.video

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.exoplayer2.ag
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.tortarix.magellan.support.SingleActivity
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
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
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.RemoteConfigEntries
import tv.floatleft.flicore.ui.acceptedInsights
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.waitFor
import tv.floatleft.flicore.ui.freshLauncher

/** The player from the launcher (ClientApp, MobileActivity) over the ExoPlayer stand-in, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class VideoPlayerScreenTest {

    private lateinit var server: StubServer
    private lateinit var activity: MobileActivity
    private var remoteConfig: RemoteConfigEntries? = null

    /**
     * Both are getters evaluated on each read; auth throws if the application has no auth service.
     */
    private val auth get() = activity.flicoreApplication.authService!!
    private val current get() = SingleActivity.c().a()

    @Before
    fun setUp() {
        server = startServer()
        activity = freshLauncher().get()
    }

    @After
    fun tearDown() {
        auth.logout()
        remoteConfig?.restore()
        BillingClient.Store.reset()
        server.stop()
    }

    private fun movie(id: String, query: String = "duration=600") =
            Video(contentId = id, title = "A movie", videoInfo = VideoInfo(url = server.baseUrl() + "/vast/media/movie.mp4?$query", format = "mp4"))

    /**
     * Returns null when the screen is not a VideoPlayerScreen, when its view holds no player yet,
     * or when the player is not an ag, so a wait can test it without a cast failing.
     */
    private fun exo(screen: Any?) = ((screen as? VideoPlayerScreen)?.view?.findViewById<SimpleExoPlayerView>(R.id.player_view)?.player as? ag)

    /**
     * Returns null for a missing or hidden view, so a dialog's text matches only while it is on
     * screen.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()

    private fun stored(id: String) = activity.flicoreApplication.repository.resumePositionDataSource.getResumePosition(id)

    /** Moves the player's clock on by [seconds] in steps, giving the server's answers real time. */
    private fun play(seconds: Long, until: () -> Boolean = { false }) {
        // Makes seconds / 5 steps, so play(60) is 12 steps and play(400) is 80. until is checked
        // before each step, and the 5 ms real sleep gives work off the main looper time to answer.
        repeat((seconds / 5).toInt()) {
            if (until()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            Thread.sleep(5)
        }
    }

    private fun provider(index: Int): MvpdProvider {
        val found = CountDownLatch(1)
        var providers: List<MvpdProvider>? = null
        // The callback counts the latch down; the test fails if that does not happen within 10
        // seconds.
        auth.fetchProvidersFor(MvpdCountry("1", "", null)) { _, list -> providers = list; found.countDown() }
        assertTrue(found.await(10, TimeUnit.SECONDS))
        return providers!![index]
    }

    @Test
    fun aVideoNeedingSignInGoesToTheAccountScreenSignedOutAndPlaysOnceTheProviderAuthorizesIt() {
        // requiresAuth is set on the video's info before the screen is pushed, so the player
        // checks sign-in first.
        val video = movie("auth-movie").apply { videoInfo.requiresAuth = true }
        SingleActivity.c().d(VideoPlayerScreen(video, 0))
        waitFor("the sign-in error") { text(R.id.overlayDialogTitle) == "Sign-in error" }
        assertEquals(null, exo(current))
        activity.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        waitFor("the account screen") { current is AccountScreen }

        // A provider the server does not know is refused: an error dialog, and OK closes the player.
        auth.setSelectedProvider(MvpdProvider("999", "Unknown TV", "", null))
        SingleActivity.c().d(VideoPlayerScreen(video, 0))
        waitFor("the refusal") { text(R.id.overlayDialogMessage) == "You are not authorized to watch this content." }
        assertEquals(null, exo(current))
        activity.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        // OK on the refusal closes the player and leaves the account screen that was pushed
        // earlier on top.
        waitFor("the player closed") { current is AccountScreen }

        // The provider chosen from the server's list authorizes the stream, and the video plays.
        auth.setSelectedProvider(provider(0))
        SingleActivity.c().d(VideoPlayerScreen(video, 0))
        waitFor("the video playing") { (exo(current)?.n() ?: 0L) > 1_000L }
        // streamId is filled in on this same Video object once the stream is authorized.
        assertTrue(video.streamId.isNotEmpty())
    }

    @Test
    fun aUserSignedInWithoutAProviderIsRefusedUntilTheirStorePurchaseIsRegisteredThenPlays() {
        auth.loginWithCredentials("viewer1", "secret1") { _, _ -> }
        waitFor("the sign-in") { auth.isLoggedIn }
        val video = movie("paid-movie")
        SingleActivity.c().d(VideoPlayerScreen(video, 0))
        waitFor("the refusal") { text(R.id.overlayDialogMessage) == activity.getString(R.string.authorization_error_msg) }
        assertEquals(null, exo(current))
        activity.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        waitFor("the player closed") { current !is VideoPlayerScreen }

        // The test's billing call pays; the purchase is registered for the user, and the server then authorizes.
        val monthly = SkuDetails("tv.example.monthly", "Monthly", "$4.99")
        BillingClient.Store.open(listOf(monthly))
        // The purchase result is set before the button is clicked, so the store answers the
        // purchase flow with this token.
        BillingClient.Store.setPurchaseResult(0, listOf(Purchase("tv.example.monthly", "token-1")))
        show(PurchaseGooglePlaySubscriptionsScreen(listOf(monthly))).findViewById<View>(R.id.subscription_button).performClick()
        waitFor("the purchase registered") { text(R.id.overlayDialogTitle) == activity.getString(R.string.purchase_success_title) }
        activity.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        SingleActivity.c().d(VideoPlayerScreen(video, 0))
        waitFor("the video playing") { (exo(current)?.n() ?: 0L) > 1_000L }
        assertTrue(video.streamId.isNotEmpty())
        // Left as a user leaves it, so no player plays on into the next test.
        activity.findViewById<View>(R.id.back_button).performClick()
        waitFor("the player closed") { current !is VideoPlayerScreen }
    }

    @Test
    fun aPlayerErrorShowsTheVideoErrorDialogInThePlayerAndItsButtonTakesItAway() {
        SingleActivity.c().d(VideoPlayerScreen(movie("broken-movie", "duration=none"), 0))
        waitFor("the video error") { text(R.id.overlayDialogTitle) == "Video error" }
        val screen = current as VideoPlayerScreen
        // The dialog is added to the player screen's own view.
        assertTrue(screen.view.dialog!!.parent === screen.view)
        activity.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        assertEquals(null, screen.view.dialog!!.parent)
        // The dialog's button removes only the dialog; the player screen stays on top.
        assertTrue(current === screen)
    }

    @Test
    fun thePlayersBackButtonReturnsToTheSpringboardAndKeepsThePosition() {
        SingleActivity.c().d(MovieSpringboardScreen(movie("back-movie")))
        waitFor("the springboard") { activity.findViewById<View>(R.id.play_btn) != null }
        val springboard = current
        activity.findViewById<View>(R.id.play_btn).performClick()
        waitFor("the player") { exo(current) != null }
        val player = current
        // Stops as soon as exo(player).n() passes 45_000, after at most 60 seconds of clock, which
        // is why the saved value is expected between 45_000 and 60_000.
        play(60) { exo(player)!!.n() > 45_000L }
        activity.findViewById<View>(R.id.back_button).performClick()
        // The same springboard instance must come back, so back pops the player rather than
        // pushing a new screen.
        waitFor("the springboard again") { current === springboard }
        val saved = stored("back-movie")
        assertTrue("saved $saved", saved in 45_000L..60_000L)
    }

    @Test
    fun atAnEpisodesEndThePlayerMovesOnToTheRowsNextOneFromItsStartAndClosesAfterTheLast() {
        val home = current as HomeScreen
        var row: List<Content>? = null
        waitFor("the home row starting with ep-luna-1-1") {
            row = home.categories?.firstOrNull { it.content.firstOrNull()?.contentId == "ep-luna-1-1" }?.content
            row?.size == 2
        }
        val (first, next) = row!!.map { it as Video }
        // The episode starts at the saved 300_000, so play(400) only has to cover what is left of
        // it.
        activity.flicoreApplication.repository.resumePositionDataSource.saveResumePosition(first.contentId, 300_000L)
        SingleActivity.c().d(VideoPlayerScreen(first, 300_000L))
        val screen = current as VideoPlayerScreen
        waitFor("the first episode playing") { (exo(screen)?.n() ?: 0L) > 300_000L }
        val title = screen.view.findViewById<TextView>(R.id.title_txt)
        play(400) { title.text == next.title && (exo(screen)?.n() ?: 0L) > 0L }
        assertEquals(next.title, title.text.toString())
        // The next episode starts near 0, not from the first episode's 300_000.
        assertTrue("next at ${exo(screen)!!.n()}", exo(screen)!!.n() < 60_000L)
        // The finished episode is kept as watched through (0, past the maximum progress).
        assertEquals(0L, stored(first.contentId))
        // play(700) allows up to 140 steps for the last episode to end and the player to close
        // back to the home screen.
        play(700) { current !is VideoPlayerScreen }
        assertTrue(current is HomeScreen)
    }

    @Test
    fun aPlayedVideoSendsTheAnalyticsSdksPlayerEventsForItsContentId() {
        SingleActivity.c().d(VideoPlayerScreen(movie("tracked-movie"), 0))
        waitFor("the video playing") { (exo(current)?.n() ?: 0L) > 1_000L }
        // PLAYBACK_STARTED (10005) for the content reaches the stand-in's insights route.
        waitFor("the player events") {
            // acceptedInsights reads the events the server received; a match needs both the event
            // number and this video's content id.
            acceptedInsights(server).any { it["event"].asInt == 10005 && it["contextInformation"].asJsonObject["playerInfo"].asJsonObject["contentId"].asString == "tracked-movie" }
        }
    }
}
