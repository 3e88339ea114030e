/*
 * Requests a mid-roll through AdManager, with the client's AdPresenter as its adapter and a
 * content repository built as the application builds it, against a StubServer on its own port.
 * setUp registers a cue-point listener that stores the reached CuePoint and an observer that
 * counts finished breaks. request then waits on those two fields, and recorded reads the server's
 * logs. A filled break ends with reached set; an unplayed one ends with finished raised by one.
 */
package tv.floatleft.flicore.ui.video

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicast.nbc.universal.AdPresenter
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentMapper
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentRepository
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.ads.AdManager
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.event.AdEvent.AdType
import java.net.URL

/**
 * An ad break's VAST request as the player makes it (AdManager over the client's AdPresenter, the
 * repository ClientApp builds), against the stand-in ad server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class AdBreakRequestTest {

    private lateinit var server: StubServer
    private var reached: CuePoint? = null
    private var finished = 0

    @Before
    fun setUp() {
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        // The port is the default plus 7. A BindException, meaning the port is still held, is
        // retried up to 50 times 200 ms apart, and the !! fails setUp if no attempt binds.
        server = (1..50).firstNotNullOfOrNull {
            try { StubServer(StubServer.DEFAULT_PORT + 7).start() } catch (e: java.net.BindException) { Thread.sleep(200); null }
        }!!
        val app = RuntimeEnvironment.getApplication() as FliApplication
        val store = NbcDataStore(app, FLIConfig.getInstance().api)
        // The repository is assigned to the application's contentRepository before the ads adapter
        // is set.
        app.contentRepository = NbcContentRepository(app, store, NbcContentMapper(app), NbcAuthProvider(app, store))
        AdManager.adAdapter = AdPresenter(app)
        AdManager.addCuePointListener(object : AdManager.AdCuePointListener {
            override fun onAdStarted() {}
            override fun onCuePointReached(cuePoint: CuePoint) { reached = cuePoint }
        })
        AdManager.addObserver(object : AdManager.AdObserver {
            override fun onAdError(errorMsg: String) {}
            override fun onAdCompleted(adTitle: String) {}
            override fun onAdsFinished() { finished++ }
        })
    }

    @After
    fun tearDown() = server.stop()

    private fun request(tag: String): CuePoint {
        val cuePoint = CuePoint(vastUrl = server.baseUrl() + tag)
        val before = finished
        AdManager.requestAd(AdType.Midroll, cuePoint)
        val end = System.currentTimeMillis() + 10_000
        // The loop stops on the first of three things: a cue point reached, finished rising above
        // its value before the call, or 10 seconds. A timeout is not an error here; the assertions
        // that follow decide.
        while (reached == null && finished == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return cuePoint
    }

    private fun recorded(path: String) = URL(server.baseUrl() + path).readText()

    @Test
    fun aWrapperIsFollowedToTheInlineAdWithBothSetsOfTrackingUrls() {
        request("/vast/wrapper?correlator=__correlator__")
        assertNotNull(reached)
        val cuePoint = reached!!
        // buildContent turns the reached cue point into content whose URL is the inline ad's media
        // file.
        assertEquals(server.baseUrl() + "/vast/media/ad.mp4?duration=4", cuePoint.buildContent().videoInfo.url)
        val impressions = cuePoint.adBreak!!.impressions
        assertTrue(impressions.contains(server.baseUrl() + "/vast/track/wrapperImpression"))
        assertTrue(impressions.contains(server.baseUrl() + "/vast/track/impression"))
        // The tag's macro was filled in (a millisecond timestamp) before the request.
        assertTrue(Regex("correlator=\\d+").containsMatchIn(recorded("/vast/requests")))
    }

    @Test
    fun noAdOrTooManyWrappersEndTheBreakUnplayed() {
        val empty = request("/vast/no-ad")
        assertNull(reached)
        assertEquals(1, finished)
        assertEquals(1L, empty.adsPlayed)
        // Six requests (the tag and five wrapper hops) reach the limit; the seventh is not made.
        request("/vast/wrapper?hops=9")
        assertNull(reached)
        assertEquals(2, finished)
        // The request log also holds the earlier no-ad request, so 7 is that one plus the six
        // requests of the wrapper chain.
        assertEquals(7, Regex("/vast/").findAll(recorded("/vast/requests")).count())
    }
}
