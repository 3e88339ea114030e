package tv.floatleft.flicore.info

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.floatleft.flicore.util.android.putPreference

/** The installation id kept in the default preferences, and the preference writer's types. */
@RunWith(RobolectricTestRunner::class)
class InstallationInfoTest {

    @Test
    fun installationIdIsKeptAndReadBackOnTheNextStart() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().clear().commit()
        val first = InstallationInfo(app).installationId
        assertEquals(first, prefs.getString("install_id", null))
        // a later start reads the stored id instead of making a new one
        assertEquals(first, InstallationInfo(app).installationId)
        // cleared preferences give a fresh id
        prefs.edit().clear().commit()
        assertNotEquals(first, InstallationInfo(app).installationId)
    }

    @Test(expected = UnsupportedOperationException::class)
    fun putPreferenceRefusesTypesSharedPreferencesCannotHold() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).putPreference("ratio", 0.5)
    }
}
