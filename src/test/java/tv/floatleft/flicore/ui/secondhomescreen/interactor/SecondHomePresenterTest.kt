/*
 * Drives SecondHomePresenter's callback API under Robolectric in two ways: once against the
 * StubServer through the client's repository over its data store, and once through a reflection
 * proxy of ContentRepository whose answers the test chooses. Each presenter call is wrapped in
 * await, which hands in a callback, turns the main looper until it fires and returns the error and
 * the value as a pair, so a test can assert on either side. The calls run in the order the screen
 * makes them: authenticate, then the category list for a brand, then the items of those rows.
 */
package tv.floatleft.flicore.ui.secondhomescreen.interactor

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import tv.floatleft.flicore.ui.playback.EmptyCategoryError
import tv.floatleft.flicore.ui.playback.NoCategoryContentError
import java.lang.reflect.Proxy

/** A brand's home as SecondHomeScreen loads it: authenticate, the brand's rows, then their items. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class SecondHomePresenterTest {

    private lateinit var server: StubServer
    private lateinit var app: FliApplication

    @Before
    fun setUp() {
        // The agent property is set only when absent, and before the server starts and the stores
        // are built, so an existing value is left as it is.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        server = startServer()
        app = RuntimeEnvironment.getApplication() as FliApplication
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun aBrandsHomeListsItsRowsWithTheirItems() {
        val store = NbcDataStore(app, FLIConfig.getInstance().api)
        val repository = NbcContentRepository(app, store, NbcContentMapper(app), NbcAuthProvider(app, store))
        val presenter = SecondHomePresenter(app.repository, repository, null)

        assertEquals(true, await<Boolean> { presenter.authenticate(it) }.second)
        val rows = await<List<Category>> { presenter.loadCategoryList("Syfy", it) }.second!!
        assertEquals(listOf("Featured", "New Episodes"), rows.map { it.title })
        // loadCategories fills the same Category objects it is given, so after a null error the
        // next line reads each row's content in place: 2 items, then 3.
        assertNull(await<Category> { presenter.loadCategories(rows, it) }.first)
        assertEquals(listOf(2, 3), rows.map { it.content.size })
    }

    @Test
    fun emptyListsAndRowsReportTheirErrors() {
        // The proxy hands back updateCategory's first argument, the row as passed, and answers
        // every other call with an empty Observable, so the category list comes back empty and
        // each row comes back with no content.
        val presenter = SecondHomePresenter(app.repository, repository { name, args ->
            if (name == "updateCategory") Observable.just(args[0]) else Observable.empty<Any>()
        }, null)
        // No category list at all: reported at once, nothing subscribed.
        assertTrue(await<Category> { cb -> assertNull(presenter.loadCategories(emptyList(), cb)) }.first is EmptyCategoryError)
        assertTrue(await<List<Category>> { presenter.loadCategoryList("x", it) }.first is EmptyCategoryError)
        // Rows that load no items: the no-content error the screen turns into its prompt.
        assertTrue(await<Category> { presenter.loadCategories(listOf(Category(), Category()), it) }.first is NoCategoryContentError)
    }

    /**
     * A method called without arguments gives the handler null args, which become an empty array;
     * clearAll is answered with Unit and never reaches answer.
     */
    private fun repository(answer: (String, Array<Any?>) -> Any?): ContentRepository =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ContentRepository::class.java)) { _, method, args ->
            if (method.name == "clearAll") Unit else answer(method.name, args ?: emptyArray())
        } as ContentRepository

    /**
     * If the callback already ran inside call, as for the empty list, the loop is skipped;
     * otherwise queued main-looper tasks run every 10 ms for up to 10 seconds, and an
     * AssertionError fails the test if nothing was delivered.
     */
    private fun <T> await(call: ((Throwable?, T?) -> Unit) -> Unit): Pair<Throwable?, T?> {
        var result: Pair<Throwable?, T?>? = null
        call { error, value -> result = error to value }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result ?: throw AssertionError("no callback")
    }
}
