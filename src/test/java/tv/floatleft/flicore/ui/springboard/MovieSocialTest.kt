/*
 * Opens the movie springboard with socialFeatures switched on through RemoteConfigEntries and a
 * provider selected, taps the favourite control, and waits for the success toast. setUp applies
 * the config entry before the activity is built, so the screen starts with it. tearDown then signs
 * out, restores the config and stops the server.
 */
package tv.floatleft.flicore.ui.springboard

import android.view.View
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import tv.floatleft.flicast.nbc.universal.ClientApp
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.RemoteConfigEntries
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
    private lateinit var remoteConfig: RemoteConfigEntries

    @Before
    fun setUp() {
        server = startServer()
        // The argument is a bare JSON key and value, not a whole document.
        remoteConfig = RemoteConfigEntries(""""socialFeatures": true""")
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
    }

    /** The signed-in provider (kept in preferences), the config and the stand-in's data outlive the test otherwise. */
    @After
    fun tearDown() {
        activity.flicoreApplication.authService?.logout()
        remoteConfig.restore()
        server.stop()
    }

    @Test
    fun aSignedInUsersFavouriteCompletesThroughTheClientsProviderWithItsSuccessToast() {
        // The provider is set directly on the auth service, without going through a sign-in flow.
        activity.flicoreApplication.authService!!.setSelectedProvider(MvpdProvider("p-1", "Provider", "", null))
        val view = show(MovieSpringboardScreen(Video(contentId = "mv-social", title = "A movie")))
        view.findViewById<View>(R.id.favorite_state).performClick()
        // The expected text comes from the string resource, so the check follows whatever that
        // resource holds.
        waitFor("the success toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.add_favorite_success) }
    }
}
