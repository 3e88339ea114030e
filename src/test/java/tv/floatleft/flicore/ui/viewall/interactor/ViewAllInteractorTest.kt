/*
 * Runs the view-all interactor under Robolectric against two repositories. One is a network-backed
 * repository talking to a local stub server; the other is a dynamic proxy that answers only
 * saveCategory. The shared load helper records every callback and drains the main looper until the
 * first one arrives. It then idles once more, so that a second callback would also be recorded.
 * tearDown stops whatever server the test started.
 */
package tv.floatleft.flicore.ui.viewall.interactor

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Observable
import stubserver.StubServer
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentMapper
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentRepository
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.ui.playback.NoCategoryContentError
import java.lang.reflect.Proxy

/** View all: one category with all its items, or the no-content error alone. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class ViewAllInteractorTest {

    private var server: StubServer? = null
    private val app get() = RuntimeEnvironment.getApplication() as FliApplication

    @After
    fun tearDown() {
        server?.stop()
    }

    @Test
    fun viewAllLoadsTheWholeCategory() {
        // Gives the HTTP stack a user-agent value when the JVM has none, before any request is
        // made.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        server = startServer()
        val store = NbcDataStore(app, FLIConfig.getInstance().api)
        val repository = NbcContentRepository(app, store, NbcContentMapper(app), NbcAuthProvider(app, store))
        // Blocks until the Syfy categories are fetched, so the load below runs after this fetch
        // has completed.
        repository.fetchCategories("Syfy").toBlocking().single()

        val results = load(ViewAllInteractorImpl(app.repository, repository), Category(contentId = "pl-syfy-new", title = "New Episodes"))
        assertNull(results.single().first)
        // Checks the exact item order returned for pl-syfy-new.
        assertEquals(listOf("ep-night-2-1", "ep-night-1-10", "ep-night-1-2"), results.single().second!!.content.map { it.contentId })
    }

    @Test
    fun anEmptyCategoryReportsOnlyTheError() {
        // Every method except saveCategory throws, so calling anything else on this repository
        // ends the test with an error; saveCategory yields an empty Category.
        val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ContentRepository::class.java)) { _, method, _ ->
            if (method.name == "saveCategory") Observable.just(Category()) else throw UnsupportedOperationException(method.name)
        } as ContentRepository
        val results = load(ViewAllInteractorImpl(app.repository, repository), Category())
        // Once: the error closes the screen, no success follows it.
        assertTrue(results.single().first is NoCategoryContentError)
    }

    /** Every callback the load makes, once it has settled. */
    private fun load(interactor: ViewAllInteractorImpl, category: Category): List<Pair<Throwable?, Category?>> {
        val results = mutableListOf<Pair<Throwable?, Category?>>()
        interactor.loadCategory(category) { error, loaded -> results.add(error to loaded) }
        // Waits at most 10 s, pumping the main looper every 10 ms, for the first callback.
        val end = System.currentTimeMillis() + 10_000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A short extra wait and idle let any follow-up callback land, which the callers' single()
        // checks reject.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        return results
    }
}
