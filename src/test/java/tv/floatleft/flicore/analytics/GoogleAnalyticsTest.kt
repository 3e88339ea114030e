/*
 * Sends screen views through the registered flicast_ga bridge to a StubServer on its default port,
 * then reads back the hits the server recorded at /ga/hits. The bridge's dryRun flag is switched
 * around each track call and reset to true in finally, because the bridge lives in the shared
 * Analytics registry.
 */
package tv.floatleft.flicore.analytics

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import tv.floatleft.flicore.event.ScreenViewEvent
import java.net.URL

/** The GA bridge the Application registers, posting to the stand-in's batch endpoint (the config's batchUrl). */
@RunWith(RobolectricTestRunner::class)
class GoogleAnalyticsTest {

    /**
     * Parses the server's JSON array of hits into maps from GA parameter name to value.
     */
    private fun hits(server: StubServer): List<Map<String, String>> =
        Gson().fromJson<List<Map<String, String>>>(URL(server.baseUrl() + "/ga/hits").readText(),
            object : TypeToken<List<Map<String, String>>>() {}.type)

    @Test
    fun bridgeSendsPageviewsOutsideDryRunOnly() {
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
        var server: StubServer? = null
        for (attempt in 1..20) {
            // Up to 20 tries, 250 ms apart; if all of them fail, server stays null and the !!
            // below throws.
            server = try { StubServer(StubServer.DEFAULT_PORT).start() } catch (e: java.net.BindException) { Thread.sleep(250); null }
            if (server != null) break
        }
        val bridge = Analytics.bridges.getValue("flicast_ga")
        try {
            bridge.dryRun = false
            Analytics.track(ScreenViewEvent("Home", "/home"))
            bridge.dryRun = true
            Analytics.track(ScreenViewEvent("Hidden", "/hidden"))
            bridge.dryRun = false
            Analytics.track(ScreenViewEvent("Search", "/search"))
            var received = hits(server!!)
            // Polls up to 100 times at 50 ms (about 5 s) until both hits have arrived, because
            // they may arrive after track returns.
            for (i in 1..100) if (received.size < 2) { Thread.sleep(50); received = hits(server) }
            // one hit per pageview sent, for the config's enabled account; none for the dry run
            assertEquals(setOf("Home", "Search"), received.map { it["dt"] }.toSet())
            assertEquals(listOf("pageview", "pageview"), received.map { it["t"] })
            assertEquals(listOf("UA-0-0", "UA-0-0"), received.map { it["tid"] })
            assertEquals(setOf("/home", "/search"), received.map { it["dp"] }.toSet())
        } finally {
            bridge.dryRun = true
            server!!.stop()
        }
    }
}
