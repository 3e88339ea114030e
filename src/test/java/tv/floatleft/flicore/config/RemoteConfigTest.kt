/*
 * Tests the config manager that FLIConfig.getModelFor returns: remote values overriding bundled
 * ones, the scheduled next refresh, the licence load, and the fallback when the publisher's config
 * is missing; it also tests VersionComparator. withServer runs a block while a server, started
 * from an optional data folder, is up, and then restores the stub.data property. refresh()
 * registers a callback, starts one refresh and waits for the completion handler.
 */
package tv.floatleft.flicore.config

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import tv.floatleft.flicore.ui.startServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The remote config from the stand-in server, fetched by the manager the Application started. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    /**
     * The earlier stub.data value is restored rather than cleared; a null dataDir leaves the
     * server on its default data.
     */
    private fun <T> withServer(dataDir: File?, block: () -> T): T {
        val previous = System.getProperty("stub.data")
        dataDir?.let { System.setProperty("stub.data", it.path) }
        val server = startServer()
        try {
            return block()
        } finally {
            server.stop()
            if (previous == null) System.clearProperty("stub.data") else System.setProperty("stub.data", previous)
        }
    }

    /** Refreshes once and waits for the result; returns the value the registered callback saw. */
    private fun refresh(): Pair<Long?, Exception?> {
        val manager = FLIConfig.getModelFor(RuntimeEnvironment.getApplication())
        val done = CountDownLatch(1)
        var seen: Long? = null
        var error: Exception? = null
        // Registered before refresh so the callback records the splashDelayInterval that the
        // refresh produced.
        manager.registerCallback("test") { seen = it.splashDelayInterval }
        // The completion handler receives a pair, destructured here; only its error is kept.
        manager.refresh { (_, e) -> error = e; done.countDown() }
        // A refresh that never completes fails here after 10 s instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return seen to error
    }

    @Test
    fun remoteConfigOverridesBundledValueAndFiresCallback() {
        val (seen, error) = withServer(null) { refresh() }
        assertNull(error)
        // bundled 0, config-flicast-android.json 3
        assertEquals(3L, seen)
        assertEquals(3L, FLIConfig.getInstance().splashDelayInterval)
        assertEquals("Remote config from the stand-in", FLIConfig.getInstance().appInfo.updateMessage)
        // values the remote config leaves out keep their bundled values, not the schema defaults
        assertTrue(FLIConfig.getInstance().licenseValidation)
        assertTrue(FLIConfig.getInstance().deepLinkingEnabled)
    }

    @Test
    fun nextRefreshIsPostedAfterTheConfiguredInterval() = withServer(null) {
        refresh()
        val manager = FLIConfig.getModelFor(RuntimeEnvironment.getApplication())
        // the fetch schedules right after handing back its result
        for (i in 1..100) if (!manager.refreshScheduler.pending) Thread.sleep(50)
        assertTrue(manager.refreshScheduler.pending && !manager.refreshScheduler.isStopped)
        val again = CountDownLatch(1)
        manager.registerCallback("test") { again.countDown() }
        // configRefreshInterval is 3600 s: nothing runs before it is up, the refresh runs when it is
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3599))
        assertTrue(manager.refreshScheduler.pending)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(again.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun licenceServerRefusesSoTheLicenceCheckStaysFailed() = withServer(null) {
        val manager = FLIConfig.getModelFor(RuntimeEnvironment.getApplication())
        var loaded: FLIConfigModel? = null
        manager.load("license") { loaded = it }
        // Each poll also idles the main looper so the load result can be delivered; if it never
        // arrives, isLicensed() on null gives null and the assert fails.
        for (i in 1..100) if (loaded == null) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(false, loaded?.isLicensed())
    }

    @Test
    fun failingUrlFallsBackToTheFallbackConfig() {
        // a data folder without the publisher's config: its URL answers 404
        val dir = Files.createTempDirectory("stubdata").toFile()
        // Copies every data file except the publisher's config, so only that URL answers 404.
        StubServer.dataDir().toFile().listFiles()!!.filter { it.name != "config-flicast-android.json" }
            .forEach { it.copyTo(File(dir, it.name)) }
        val (seen, error) = withServer(dir) { refresh() }
        assertNull(error)
        // config-fallback.json, behind R.string.flicore_fallback_config_url
        assertEquals(7L, seen)
        dir.deleteRecursively()
    }

    @Test
    fun configSchemaVersionsSortPartByPart() {
        // Parts compare as numbers: 1.9 precedes 1.10, and 1.2.1 sorts between 1.0 and 1.9.
        assertEquals(listOf("1.0", "1.2.1", "1.9", "1.10"),
                listOf("1.10", "1.9", "1.0", "1.2.1").sortedWith(VersionComparator<String>()))
    }
}
