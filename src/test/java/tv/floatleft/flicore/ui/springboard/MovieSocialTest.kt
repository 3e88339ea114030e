package tv.floatleft.flicore.ui.springboard

import android.view.View
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.waitFor

/** The movie springboard's social block (the config's socialFeatures) from the launcher, through ClientApp's own dispatcher. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ClientApp::class)
class MovieSocialTest {

    private lateinit var server: StubServer
    private lateinit var activity: MobileActivity
    private var appModel: FLIConfigModel? = null
    private var previousData: String? = null

    @Before
    fun setUp() {
        server = startServer()
        remoteConfig(""""socialFeatures": true""")
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
    }

    /** The signed-in provider (kept in preferences), the config and the stand-in's data outlive the test otherwise. */
    @After
    fun tearDown() {
        activity.flicoreApplication.authService?.logout()
        FLIConfig.getModelFor(activity).config = appModel!!
        if (previousData == null) System.clearProperty("stub.data") else System.setProperty("stub.data", previousData!!)
        server.stop()
    }

    /** The stand-in's remote config gains [entries]; waits until the app has loaded it. */
    private fun remoteConfig(entries: String) {
        val data = Files.createTempDirectory("social-data").toFile()
        StubServer.dataDir().toFile().listFiles()!!.forEach { it.copyTo(File(data, it.name)) }
        val config = File(data, "config-flicast-android.json")
        config.writeText(config.readText().replaceFirst("{\"shared\": {", "{\"shared\": {$entries, "))
        previousData = System.getProperty("stub.data")
        System.setProperty("stub.data", data.path)
        val manager = FLIConfig.getModelFor(RuntimeEnvironment.getApplication())
        appModel = manager.config
        val refreshed = CountDownLatch(1)
        manager.refresh { refreshed.countDown() }
        assertTrue(refreshed.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun aSignedInUsersFavouriteCompletesThroughTheClientsProviderWithItsSuccessToast() {
        activity.flicoreApplication.authService!!.setSelectedProvider(MvpdProvider("p-1", "Provider", "", null))
        val view = show(MovieSpringboardScreen(Video(contentId = "mv-social", title = "A movie")))
        view.findViewById<View>(R.id.favorite_state).performClick()
        waitFor("the success toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.add_favorite_success) }
    }
}
