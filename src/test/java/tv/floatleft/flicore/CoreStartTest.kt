/*
 * Checks what FliApplication sets up when Robolectric starts it: FLIConfig from the bundled
 * config, the analytics bridges, and install/update tracking. RecordingBridge subclasses
 * AnalyticsBridge and keeps each tracked event in a list, so tests add it to Analytics and inspect
 * what arrived. The last test calls onCreate again by hand, each time with prepared version
 * preferences, and compares the AppEvents each run produced.
 */
package tv.floatleft.flicore

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.builders.AnalyticsBridge
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.event.AppEvent
import tv.floatleft.flicore.event.BaseEvent
import tv.floatleft.flicore.event.ScreenViewEvent
import tv.floatleft.flicore.reporting.ReporterBase

/** The Application as the manifest starts it: bundled config, analytics wiring, install/update tracking. */
@RunWith(RobolectricTestRunner::class)
class CoreStartTest {

    /**
     * A getter, so each use reads the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as FliApplication

    /** A bridge that keeps every event it is handed. */
    private class RecordingBridge : AnalyticsBridge<ReporterBase>(listOf(), "", { p, pub -> object : ReporterBase(p, pub) {} }) {
        val events = mutableListOf<BaseEvent>()
        override fun track(event: BaseEvent) { events += event }
    }

    @Test
    fun bundledConfigIsLoadedAndPublished() {
        val config = FLIConfig.getInstance()
        assertEquals("Flicast", config.appInfo.publisher)
        assertEquals("http://127.0.0.1:18080/", config.api.requests.getValue("mainCategories").baseUrl)
        assertEquals(3600L, config.configRefreshInterval)
        // licence validation stays on and nothing has granted a licence
        assertTrue(config.licenseValidation)
        assertFalse(config.isLicensed())
        // the GA bridge is registered and, as the config says, in dry run
        assertTrue(Analytics.bridges.getValue("flicast_ga").dryRun)
    }

    @Test
    fun anEventReachesEveryRegisteredBridge() {
        val bridge = RecordingBridge()
        Analytics.addBridge("recording", bridge)
        Analytics.track(ScreenViewEvent("Home", "/home"))
        assertEquals(listOf(ScreenViewEvent("Home", "/home")), bridge.events)
        // By the time the bridge sees the event, it carries the loaded config's publisher.
        assertEquals("Flicast", bridge.events[0].publisher)
    }

    @Test
    fun startTracksInstallThenUpdateThenNothing() {
        val bridge = RecordingBridge()
        Analytics.addBridge("recording", bridge)
        val prefs = AppPreferences.getInstance(app).appVersionInfoPrefs
        // the manifest's versionCode is 3
        assertEquals(3, prefs.getInt("app_previous_version_code", 0))

        // With no previous version stored, onCreate reports an Install for versionCode 3 and then
        // stores 3.
        prefs.edit().clear().commit()
        app.onCreate()
        // filterIsInstance keeps only AppEvents, so other events tracked during the start do not
        // affect the comparison.
        assertEquals(listOf(AppEvent(AppEvent.AppEventType.Install, 3)), bridge.events.filterIsInstance<AppEvent>())
        assertEquals(3, prefs.getInt("app_previous_version_code", 0))

        bridge.events.clear()
        // A stored 2 below the current 3 gives an Update, and the stored 3 it leaves behind gives
        // no AppEvent on the third run.
        prefs.edit().putInt("app_previous_version_code", 2).commit()
        app.onCreate()
        assertEquals(listOf(AppEvent(AppEvent.AppEventType.Update, 3)), bridge.events.filterIsInstance<AppEvent>())

        bridge.events.clear()
        app.onCreate()
        assertTrue(bridge.events.filterIsInstance<AppEvent>().isEmpty())
    }
}
