/*
 * Checks that resume positions and last-watched episodes outlive the data source that wrote them.
 * The first test writes through one repository and reads through new ones by way of
 * fetchResumePosition's callback. The second puts a bare Long straight into the preferences,
 * checks that it still reads back, and then stores episodes with and without a season.
 */
package tv.floatleft.flicore.data.resume

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.data.resume.source.ResumePositionPreferencesDataSource

@RunWith(RobolectricTestRunner::class)
class ResumePositionRepositoryTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    private fun newRepository(): ResumePositionRepository {
        // Each call builds a new repository, but over preferences from AppPreferences.getInstance,
        // so whatever one instance writes the next one can read.
        val prefs = AppPreferences.getInstance(ctx)
        return ResumePositionRepository(ResumePositionPreferencesDataSource(prefs.resumePositionPrefs, prefs.seriesLastEpisodePrefs))
    }

    @Test
    fun positionWrittenIsReadBackByTheNextInstance() {
        newRepository().resumePositionDataSource.saveResumePosition("clip-7", 42_000L)

        var read: Long? = null
        // The assertion just below expects the callback to have run by the time
        // fetchResumePosition returns.
        newRepository().fetchResumePosition("clip-7") { _, resume -> read = resume.position }
        assertEquals(42_000L, read)
        newRepository().fetchResumePosition("never-played") { _, resume -> read = resume.position }
        // A clip that was never played reads as position 0, not as a missing value.
        assertEquals(0L, read)
    }

    @Test
    fun legacyLongEntriesAreMigratedAndLastEpisodeKept() {
        val prefs = ctx.getSharedPreferences("resume_position_prefs", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the entry is in place before the data source is built.
        prefs.edit().putLong("old-clip", 9_000L).commit()
        val episodes = ctx.getSharedPreferences("series_last_episode_prefs", Context.MODE_PRIVATE)
        val source = ResumePositionPreferencesDataSource(prefs, episodes)
        assertEquals(9_000L, source.getResumePosition("old-clip"))

        source.saveLastWatchedEpisode("show", 2, 5)
        source.saveLastWatchedEpisode("movie-series", null, 7)
        val next = ResumePositionPreferencesDataSource(prefs, episodes)
        assertEquals(Pair<Int?, Int>(2, 5), next.getLastWatchedEpisode("show"))
        assertEquals(Pair<Int?, Int>(null, 7), next.getLastWatchedEpisode("movie-series"))
        // A series with no saved episode gives null rather than a pair.
        assertNull(next.getLastWatchedEpisode("unknown"))
    }
}
