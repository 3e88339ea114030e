package tv.floatleft.flicore.ui.menu

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.tortarix.magellan.Screen
import com.tortarix.magellan.ScreenView
import com.tortarix.magellan.a.a_2
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.parseConfig
import tv.floatleft.flicore.info.InstallationInfo
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.menu.legal.LegalScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.menu.userpreferences.UserPreferencesScreen

/**
 * The options menu and its screens in the launcher activity, with the bundled config plus the
 * sections a release config adds (menu, legal links, user preferences).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class MenuScreensTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    private var appModel: FLIConfigModel? = null

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
        appModel = FLIConfig.model
        val bundled = activity.assets.open("config/release.json").bufferedReader().readText().parseConfig()
        FLIConfig.model = FLIConfigModel(activity.assets, """{"shared": {
            "appInfo": {"termsOfUse": "https://terms.example/", "privacyPolicy": "https://privacy.example/", "eula": "https://eula.example/"},
            "userPreferences": {"enabled": true, "availablePreferences": {"trackerEvents": true}},
            "menu": {"MAIN": {"LEGAL": {"screen": "LEGAL", "authRequired": false}, "APP_INFO": {"screen": "APP_INFO", "authRequired": false}},
                     "USER": {"SUBSCRIPTIONS": {"screen": "SUBSCRIPTIONS", "authRequired": true}}},
            "resources": {"strings": {"en": {}}, "fonts": {}, "colors": {}}}}""".parseConfig(bundled), InstallationInfo(activity))
    }

    /** The config model outlives the test otherwise. */
    @After
    fun tearDown() {
        FLIConfig.model = appModel
        server.stop()
    }

    @Test
    fun optionsListTheConfiguredItemsAndLegalOpensWithTheLinks() {
        val list = show(OptionsScreen()).findViewById<ListView>(R.id.optionsList)
        // Logged out: the USER section is left out, and headers need the social features.
        assertEquals(listOf("LEGAL", "APP_INFO"), (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.optionLabel).text.toString()
        })

        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idle()
        val legal = a_2.c().a()
        assertTrue(legal is LegalScreen)
        val text = legal.view.findViewById<TextView>(R.id.policyText).text.toString()
        assertTrue(text, text.contains("https://terms.example/") && text.contains("https://privacy.example/") && text.contains("https://eula.example/"))
    }

    @Test
    fun userPreferencesKeepTheTrackerSwitch() {
        val switch = show(UserPreferencesScreen()).findViewById<Switch>(R.id.user_preferences_trackerEvents_control)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.user_preferences_trackerEvents_container).visibility)
        // The bundled config's custom provider is off, so the switch starts off.
        assertFalse(switch.isChecked)
        switch.performClick()

        a_2.c().c()
        idle()
        assertTrue(show(UserPreferencesScreen()).findViewById<Switch>(R.id.user_preferences_trackerEvents_control).isChecked)
    }
}
