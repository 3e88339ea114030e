/*
 * Checks that the captions choice is kept in the shared preferences rather than in one object. A
 * repository over a new preferences data source reads captions as off. After that instance turns
 * them on, a second repository built over the same preferences reads them as on.
 */
package tv.floatleft.flicore.data.captions

import android.preference.PreferenceManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.floatleft.flicore.data.captions.source.CaptionsPreferencesDataSource

@RunWith(RobolectricTestRunner::class)
class CaptionsPreferencesDataSourceTest {
    @Test
    fun captionsChoiceIsKeptAcrossInstances() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        val repository = CaptionsRepository(CaptionsPreferencesDataSource(prefs))
        assertFalse(repository.dataSource.isCaptionsEnabled())

        repository.dataSource.setCaptionsEnabled(true)
        assertTrue(CaptionsRepository(CaptionsPreferencesDataSource(prefs)).dataSource.isCaptionsEnabled())
    }
}
