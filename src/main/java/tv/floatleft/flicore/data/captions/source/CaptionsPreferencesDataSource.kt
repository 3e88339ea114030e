/*
 * Persists the captions on/off flag as a boolean in the given SharedPreferences under one fixed
 * key.
 */
package tv.floatleft.flicore.data.captions.source

import android.content.SharedPreferences
import tv.floatleft.flicore.util.android.putPreference

class CaptionsPreferencesDataSource(private val preferences: SharedPreferences) : CaptionsDataSource {
    /**
     * Defaults to false, so captions stay off until something has been saved.
     */
    override fun isCaptionsEnabled(): Boolean = preferences.getBoolean(CAPTIONS_KEY, false)

    override fun setCaptionsEnabled(enabled: Boolean) {
        preferences.putPreference(CAPTIONS_KEY, enabled)
    }

    companion object {
        private const val CAPTIONS_KEY : String = "captions_key"
    }
}
