package tv.floatleft.flicast.nbc.universal.auth

import android.content.Context
import com.google.gson.Gson
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.preferences.AppPreferences

/**
 * The TV-provider session kept in the user-credentials preferences: the selected provider as JSON
 * under "mvpd", next to "user_uuid" and "country", so it survives a restart.
 */
class HboSessionStore(val context: Context) {

    private val preferences get() = AppPreferences.getInstance(context).userCredentialsPrefs

    var selectedProvider: MvpdProvider?
        get() = preferences.getString("mvpd", null)?.let { Gson().fromJson(it, MvpdProvider::class.java) }
        set(value) = preferences.edit().putString("mvpd", value?.let { Gson().toJson(it) }).apply()

    var userId: String?
        get() = preferences.getString("user_uuid", null)
        set(value) = preferences.edit().putString("user_uuid", value).apply()
}
