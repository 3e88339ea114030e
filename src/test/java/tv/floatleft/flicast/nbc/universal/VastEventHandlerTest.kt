/*
 * Runs VastEventHandler against a JDK HttpServer on a loopback port and checks that a preroll
 * Start event requests the ad's start, impression and creativeView tracking URLs but not its
 * complete URL. Each request records its path in a thread-safe list and counts down a latch. The
 * test waits for three arrivals and then a little longer, so a stray fourth ping would also land
 * in the list before the comparison.
 */
package tv.floatleft.flicast.nbc.universal

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.data.domain.TrackingUrls
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.event.AdEvent
import tv.floatleft.flicore.tracking.model.AccessLevel
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The "dfp" analytics bridge: ad events ping the ad's tracking URLs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class VastEventHandlerTest {

    @Test
    fun adStartPingsItsStartImpressionAndCreativeViewUrlsOnly() {
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        val pings = CopyOnWriteArrayList<String>()
        // Three is the number of expected pings; a fourth would still be recorded but is not
        // awaited.
        val arrived = CountDownLatch(3)
        val adServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        adServer.createContext("/") { exchange ->
            pings.add(exchange.requestURI.path)
            // Status 204 with length -1 sends no body, so the exchange can be closed at once.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
            arrived.countDown()
        }
        adServer.start()
        try {
            val base = "http://127.0.0.1:${adServer.address.port}"
            val tracking = TrackingUrls().apply {
                start.add("$base/start")
                impressions.add("$base/impression")
                creativeView.add("$base/view")
                complete.add("$base/complete")
            }
            val app = RuntimeEnvironment.getApplication() as FliApplication
            val event = AdEvent(AdEvent.AdType.Preroll, AdEvent.AdStep.Start, "ad-1", 1, AccessLevel.UNAUTHENTICATED, "", 0L, 0L, "")
            // The tracking URLs reach the handler only through the event's adInfo.
            event.adInfo = Video(contentId = "ad-1", thirdParty = tracking)

            VastEventHandler(app, app).track(event)

            assertTrue(arrived.await(10, TimeUnit.SECONDS))
            Thread.sleep(200)
            // Sorting removes any dependence on the order in which the concurrent pings arrive.
            assertEquals(listOf("/impression", "/start", "/view"), pings.sorted())
        } finally {
            adServer.stop(0)
        }
    }
}
