/*
 * Checks DefaultGuideDataSource against the StubServer. The repository it reads from first fetches
 * a brand's categories, then the test loads the menu's country list, the brand options and one
 * country's guide into a single Channel2, twice. Its await returns only the value and rethrows any
 * error the callback reported, so a failed load fails the test at that call.
 */
package tv.floatleft.flicore.ui.simpleGuide.data

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentMapper
import tv.floatleft.flicast.nbc.universal.data.nbc.NbcContentRepository
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.Channel2

/** The simple guide's loads: the country list, the brand settings, and a country's schedule. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class GuideDataSourceTest {

    private lateinit var server: StubServer

    @After
    fun tearDown() = server.stop()

    @Test
    fun theChosenCountrysScheduleIsListedOnceFromTheCurrentEntry() {
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        server = startServer()
        val app = RuntimeEnvironment.getApplication() as FliApplication
        val store = NbcDataStore(app, FLIConfig.getInstance().api)
        val repository = NbcContentRepository(app, store, NbcContentMapper(app), NbcAuthProvider(app, store))
        // The category fetch runs to completion with toBlocking().single() before the guide source
        // exists, so every guide load starts after it.
        repository.fetchCategories("Syfy").toBlocking().single()
        val source = DefaultGuideDataSource(app.repository, repository)

        assertEquals(listOf("us"), await<List<String>> { source.loadMenuOptions(it) })
        assertEquals("SYVD", await<Map<String, String>> { source.loadOtherOptions(it) }!!["channelCode"])
        val guide = Channel2()
        // loadGuide fills the Channel2 passed in, which is why the next line reads guide.items
        // directly; the second call reuses that same object.
        val first = await<Channel2> { source.loadGuide(guide, "us", it) }!!.items.map { it.title }
        assertTrue(first.isNotEmpty() && guide.items.first().live)
        // Choosing the country again lists the same entries, not a second copy of them.
        assertEquals(first, await<Channel2> { source.loadGuide(guide, "us", it) }!!.items.map { it.title })
    }

    private fun <T> await(call: ((Throwable?, T?) -> Unit) -> Unit): T? {
        var result: Pair<Throwable?, T?>? = null
        call { error, value -> result = error to value }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // An error from the callback is thrown as is, before the value is read.
        result?.first?.let { throw it }
        return (result ?: throw AssertionError("no callback")).second
    }
}
