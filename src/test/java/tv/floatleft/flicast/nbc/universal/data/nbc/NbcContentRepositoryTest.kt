/*
 * Exercises NbcContentRepository and NbcAuthProvider against a StubServer on its default port:
 * catalogue rows, search, series seasons, video details, token reuse and renewal, provider login
 * persistence and the live guide. setUp clears the stored credentials, and build() creates a new
 * store, auth provider and repository. A test can call build() again to act as a restart that
 * keeps only what was written to preferences. Observables are consumed with one(), which blocks
 * for exactly one value, and callback-style auth calls go through await(), which also drives the
 * main looper.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
import tv.floatleft.flicast.nbc.universal.JumpPlaybackTracker
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.ScheduleEntry
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.ui.stubDataCopy
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The client's repository as the app builds it (NbcDataStore from the bundled config's "api"
 * section, NbcAuthProvider, NbcContentRepository), against the stand-in server in-process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FliApplication::class)
class NbcContentRepositoryTest {

    private lateinit var server: StubServer
    private lateinit var app: FliApplication
    /**
     * Kept as fields so tests can read or alter the token state directly and so build() can
     * replace the objects.
     */
    private lateinit var store: NbcDataStore
    private lateinit var auth: NbcAuthProvider
    private lateinit var repository: NbcContentRepository

    @Before
    fun setUp() {
        // Set on a device; the core's user-agent header reads it.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        server = startServer()
        app = RuntimeEnvironment.getApplication() as FliApplication
        // The core's preferences holder outlives a test: start signed out.
        AppPreferences.getInstance(app).userCredentialsPrefs.edit().clear().commit()
        build()
    }

    @After
    fun tearDown() = server.stop()

    /** What ClientApp.onCreate does with the data store, auth provider and repository. */
    private fun build() {
        store = NbcDataStore(app, FLIConfig.getInstance().api)
        auth = NbcAuthProvider(app, store)
        repository = NbcContentRepository(app, store, NbcContentMapper(app), auth)
    }

    /**
     * Tries to bind up to 50 times, 200 ms apart (about 10 s), because an earlier server may still
     * hold the fixed port; only BindException is retried, and any other error propagates at once.
     */
    private fun startServer(): StubServer {
        repeat(50) {
            try {
                return StubServer(StubServer.DEFAULT_PORT).start()
            } catch (e: java.net.BindException) {
                Thread.sleep(200)
            }
        }
        throw IllegalStateException("port ${StubServer.DEFAULT_PORT} stays busy")
    }

    /**
     * single() fails when the observable emits no value or more than one, so every use also
     * asserts exactly one emission.
     */
    private fun <T> Observable<T>.one(): T = toBlocking().single()

    /**
     * The callback stores the error and value and releases the latch; the loop polls every 20 ms
     * for at most 10 s. After the loop, a nonzero count means a timeout and fails the assert, an
     * error is rethrown, and otherwise the value, possibly null, is returned.
     */
    private fun <T> await(call: ((Throwable?, T?) -> Unit) -> Unit): T? {
        val done = CountDownLatch(1)
        var result: T? = null
        var failure: Throwable? = null
        call { error, value -> failure = error; result = value; done.countDown() }
        // Callbacks the auth service hands to the main thread need its looper run meanwhile.
        val end = System.currentTimeMillis() + 10_000
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, done.count)
        failure?.let { throw it }
        return result
    }

    @Test
    fun homeRowsBrandsAndPlaylistRowsLoad() {
        val home = repository.fetchFeatured().one()
        assertEquals(listOf("pl-home-featured", "pl-home-popular"), home.map { it.contentId })
        assertEquals(listOf(true, false), home.map { it.expandable })

        val syfy = repository.fetchCategories("Syfy").one()
        assertEquals(listOf("pl-syfy-featured", "pl-syfy-new"), syfy.map { it.contentId })
        assertEquals(mapOf("channelColor" to "#6B2C91", "channelIcon" to "https://127.0.0.1/img/syfy-icon.png", "channelCode" to "SYVD"),
            repository.fetchSettings().one())

        // Given only an id, saveCategory returns the filled row with its title and mixed Show and
        // Video content.
        val row = repository.saveCategory(Category(contentId = "pl-syfy-featured")).one()
        assertEquals("Featured", row.title)
        assertTrue(row.content[0] is Show)
        val movie = row.content[1] as Video
        assertEquals("Orbit Line", movie.title)
        assertEquals(2019, movie.releaseYear)
        assertEquals("https://127.0.0.1/img/640x360/orbit.png", movie.cellThumbnail)
        assertEquals("SYFY", movie.brand)

        // A brand that is not in the response falls back to the first one instead of index -1.
        assertEquals(syfy.map { it.contentId }, repository.fetchCategories("Bravo").one().map { it.contentId })
    }

    @Test
    fun searchReturnsOnlyMatchingActiveItemsOfTheChannel() {
        // The Syfy categories are loaded first; the search hits below are then expected to be
        // limited to that channel.
        repository.fetchCategories("Syfy").one()
        // The outer single() asserts that search gives one row, whose content holds the hits.
        val found = repository.searchCategories("orbit").one().single().content
        assertEquals(listOf("mv-orbit"), found.map { it.contentId })
        // The inactive movie and the other channel's show are filtered out.
        assertTrue(repository.searchCategories("reel").one().single().content.isEmpty())
        assertTrue(repository.searchCategories("luna").one().single().content.isEmpty())
    }

    @Test
    fun seriesEpisodesComeGroupedBySeasonInEpisodeOrder() {
        repository.fetchCategories("Syfy").one()
        val show = Show(contentId = "show-night", title = "Night Signal")
        // Episodes of season 1 come back in the order 1, 2, 10, so numbers sort as numbers; as
        // strings, "10" would precede "2".
        val seasons = repository.fetchSeriesSeasons(show).one()
        assertEquals(listOf(1, 2), seasons.values.map { it.seasonNumber })
        assertEquals(listOf("ep-night-1-1", "ep-night-1-2", "ep-night-1-10"), seasons.values.first().episodes.map { it.contentId })
        // The withdrawn episode (schedule ended) is not listed.
        assertEquals(listOf("ep-night-2-1"), seasons.values.last().episodes.map { it.contentId })

        val items = repository.fetchSeriesItems(show).one()
        val first = items.first { it.contentId == "ep-night-1-10" }
        // index holds the episode number as an Int, and episodeNumber keeps it as text.
        assertEquals(10, first.index)
        assertEquals("10", first.episodeNumber)
        // Identity check: each item links back to the very Show passed in.
        assertTrue(first.series === show)
        // The playback session reports it as an episode of its series.
        val context = JumpPlaybackTracker.toContextContent(first)
        assertEquals(10, context.episodeNumber)
        assertEquals("Night Signal", context.serieTitle)
        assertEquals(2610L, first.videoInfo.duration)
    }

    @Test
    fun episodesWithABlankNumberOrYearStillLoadTheRowAndTheSeries() {
        // The server is stopped first so that a copy of its data can be edited and a new server
        // started on it.
        server.stop()
        val data = stubDataCopy()
        // The first replace blanks one episode's number and adds a blank release year; the second
        // blanks the season number of episode 10.
        File(data, "content-catalogue.json").run {
            writeText(readText()
                .replace("\"season_episode\": \"2\", \"channel\": \"SYVD\", \"ratings\"", "\"season_episode\": \"\", \"release_year\": \"\", \"channel\": \"SYVD\", \"ratings\"")
                .replace("\"season_number\": \"1\", \"season_episode\": \"10\"", "\"season_number\": \"\", \"season_episode\": \"10\""))
        }
        System.setProperty("stub.data", data.path)
        // The property is cleared right after the start, even if the start fails, so it cannot
        // reach other tests.
        server = try { startServer() } finally { System.clearProperty("stub.data") }
        repository.fetchCategories("Syfy").one()
        assertEquals(3, repository.saveCategory(Category(contentId = "pl-syfy-new")).one().content.size)
        val show = Show(contentId = "show-night", title = "Night Signal")
        // A blank episode number yields index -1 instead of breaking the load.
        assertEquals(-1, repository.fetchSeriesItems(show).one().first { it.contentId == "ep-night-1-2" }.index)
        // The episode without a season number is left out of the seasons.
        assertEquals(listOf(listOf("ep-night-1-2", "ep-night-1-1"), listOf("ep-night-2-1")),
            repository.fetchSeriesSeasons(show).one().values.map { season -> season.episodes.map { it.contentId } })
    }

    @Test
    fun videoDetailsGiveTheHttpsDashStreamAndLicence() {
        val info = repository.fetchVideoInfo(Video(contentId = "ep-night-1-1")).one()
        assertEquals("https://127.0.0.1/media/ep-night-1-1/manifest.mpd", info.url)
        assertEquals("dash", info.format)
        assertEquals("https://127.0.0.1/license/widevine", info.drm?.drmLicenseUrl)
        // msDuration is in milliseconds and duration is in whole seconds: 2580000 / 1000 = 2580.
        assertEquals(2580000L, info.msDuration)
        assertEquals(2580L, info.duration)
        // A series parent has no stream of its own.
        assertEquals("", repository.fetchVideoDetails(Video(contentId = "show-night")).one().url)
    }

    @Test
    fun anExpiredTokenIsFetchedAgainALiveOneIsReused() {
        repository.fetchCategories("Syfy").one()
        repository.searchCategories("orbit").one()
        // Two calls have run, so this token was fetched once and may have been reused.
        val first = store.accessToken
        val expiry = store.tokenExpiry
        assertTrue(first.isNotEmpty())
        val now = System.currentTimeMillis() / 1000
        // The expiry is in epoch seconds, about an hour ahead; the 10 s window allows for the time
        // since the fetch.
        assertTrue(expiry in now + 3590..now + 3600)

        repository.fetchRecentCategories().one()
        assertEquals(first, store.accessToken)

        // An expiry one second in the past forces the next call to fetch a new token first.
        store.tokenExpiry = now - 1
        assertEquals("show-night", repository.fetchRecentCategories().one().single().contentId)
        assertNotEquals(first, store.accessToken)
    }

    @Test
    fun providerLoginSurvivesARestartAndLogoutClearsIt() {
        val countries = await<List<MvpdCountry>> { auth.fetchProfiles(it) }!!
        assertEquals(listOf("United States", "Mexico"), countries.map { it.displayName })
        // Choosing the second country (Mexico) selects the profile that is read back after the
        // restart.
        repository.registerListener(countries[1])
        val providers = await<List<MvpdProvider>> { auth.fetchProviders(it) {} }!!
        assertEquals(listOf("Cable Norte"), providers.map { it.displayName })
        assertEquals("http://127.0.0.1:18080/mvpd/login/201", providers[0].redirectUrl)

        assertFalse(auth.isLoggedIn)
        // Without a TV provider no video is authorized.
        assertTrue(runCatching { auth.observeAuthState(Video(contentId = "ep-night-1-1")).toBlocking().single() }.isFailure)
        auth.setSelectedProvider(providers[0])
        // With a provider selected, validateUserId completes the login, and its callback reports
        // true.
        assertEquals(true, await<Boolean> { auth.validateUserId("user-7", it) })

        // Rebuilding without clearing preferences acts as a restart: the provider, login and
        // profile must come back from storage.
        build()
        assertEquals(listOf(providers[0]), repository.observeProviders().one())
        assertEquals(providers[0], app.mvpdProvider)
        assertTrue(auth.isLoggedIn)
        assertEquals("Mexico", auth.profile?.displayName)
        // A signed-in user is authorized per video and gets a stream id.
        val video = Video(contentId = "ep-night-1-1")
        assertEquals(video, auth.observeAuthState(video).toBlocking().single())
        // Authorization sets streamId on the same Video instance that was passed in and returned.
        assertTrue(video.streamId.isNotEmpty())

        auth.logout()
        build()
        // toList() turns an empty observable into a single empty list, so one() still receives
        // exactly one value.
        assertTrue(repository.observeProviders().toList().one().isEmpty())
        assertFalse(auth.isLoggedIn)
        assertNull(auth.profile)
    }

    @Test
    fun theGuideListsFromTheCurrentEntryOn() {
        repository.fetchCategories("Syfy").one()
        val guide = repository.fetchPlaylistFor(Channel2(), "us").one()
        val dayStart = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond()
        // The expected guide has 21600 s (six-hour) slots from UTC midnight, and current is the
        // index of the slot now. At 14:00 UTC, 50400 / 21600 = 2, so the guide starts at "Orbit
        // Line".
        val current = ((System.currentTimeMillis() / 1000 - dayStart) / 21600).toInt()
        val titles = listOf("Night Signal", "Night Signal", "Orbit Line", "Night Signal", "Night Signal")
        assertEquals(titles.drop(current), guide.items.map { it.title })
        // Only the first entry, the one airing now, is marked live.
        assertEquals(listOf(true) + List(guide.items.size - 1) { false }, guide.items.map(ScheduleEntry::live))
        assertNotNull(guide.items.first().displayedTimeBlock)
    }
}
