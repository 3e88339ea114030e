/*
 * Checks that JumpInsightsTracker, given an NbcAuthProvider with a selected MVPD provider, turns a
 * login AuthEvent into an MVPD user in the Jump SDK's user info and a logout into an anonymous
 * one. setUp starts a StubServer on a free port and points the SDK at it through
 * JumpKit.SERVER_PROPERTY before the test builds its tracker. tearDown quits the SDK's handler
 * threads, stops the server, clears the property and wipes stored credentials, so the next test
 * starts signed out. The test reads the SDK's state straight from the JumpInsightsPrivate
 * singleton after each track call.
 */
package tv.floatleft.flicast.nbc.universal

import android.os.HandlerThread
import jump.JumpKit
import jump.insights.core.JumpInsightsPrivate
import jump.insights.models.contextinformation.JKUserType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.event.AuthEvent
import tv.floatleft.flicore.tracking.model.AccessLevel

/** The "jump" analytics bridge: sign-in and sign-out reach the Jump SDK with the selected provider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class JumpInsightsTrackerTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Set only when absent, so a value already present in the JVM is kept.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        // Port 0 lets the OS choose a free port, so this test never competes for
        // StubServer.DEFAULT_PORT; baseUrl() then carries the chosen port.
        server = StubServer(0).start()
        System.setProperty(JumpKit.SERVER_PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        // The SDK's background loops must not run on into other tests.
        Thread.getAllStackTraces().keys.filterIsInstance<HandlerThread>()
            .filter { it.name in listOf("InsightsSyncTask", "PendingCallsHandler", "ExperimentTask") }
            .forEach { it.quit() }
        server.stop()
        System.clearProperty(JumpKit.SERVER_PROPERTY)
        // commit() writes synchronously, so the credentials are gone before the next test builds
        // its providers.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).userCredentialsPrefs.edit().clear().commit()
    }

    @Test
    fun signInAndOutReachJumpWithTheSelectedProvider() {
        val app = RuntimeEnvironment.getApplication() as FliApplication
        val auth = NbcAuthProvider(app, NbcDataStore(app, FLIConfig.getInstance().api))
        val tracker = JumpInsightsTracker(auth)
        // The assertions expect the provider's display name, not its id "201", as both user id and
        // operator.
        auth.setSelectedProvider(MvpdProvider("201", "Cable Norte", "", null))

        tracker.track(AuthEvent(AuthEvent.AuthEventType.Login(true), AccessLevel.AUTHENTICATED))
        val user = JumpInsightsPrivate.getInstance().userInfo
        assertEquals(JKUserType.MVPD, user.userType)
        assertEquals("Cable Norte", user.userID)
        assertEquals("Cable Norte", user.userOperator)

        // Logout must reset the user type and drop the operator that the login above set.
        tracker.track(AuthEvent(AuthEvent.AuthEventType.Logout, AccessLevel.UNAUTHENTICATED))
        assertEquals(JKUserType.ANONYMOUS, JumpInsightsPrivate.getInstance().userInfo.userType)
        assertNull(JumpInsightsPrivate.getInstance().userInfo.userOperator)
    }
}
