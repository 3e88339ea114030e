/*
 * Opens five separately named SharedPreferences files from one Context and exposes each as a
 * property. They hold resume positions, last watched episodes per series, user credentials, app
 * version info and user settings. All five are opened as soon as an instance is built. Because the
 * constructor is private, instances come only through the companion.
 */
package tv.floatleft.flicore.data.preferences

import android.content.Context
import android.content.SharedPreferences
import tv.floatleft.flicore.info.LazyWithArg
import tv.floatleft.flicore.util.android.getPreferences

class AppPreferences private constructor(private val context: Context) {
    val resumePositionPrefs: SharedPreferences =
        getPreferences(context, RESUME_POSITION_PREFERENCES_NAME)
    val seriesLastEpisodePrefs: SharedPreferences =
        getPreferences(context, LAST_EPISODE_WATCHED_PREFERENCES_NAME)
    val userCredentialsPrefs: SharedPreferences =
        getPreferences(context, USER_CREDENTIALS_PREFERENCES_NAME)
    val appVersionInfoPrefs: SharedPreferences =
        getPreferences(context, APP_VERSION_INFO_PREFERENCES_NAME)
    val appUserSettingsPrefs: SharedPreferences =
        getPreferences(context, APP_USER_SETTINGS_PREFERENCES_NAME)

    /**
     * The companion inherits from LazyWithArg and hands it the constructor reference, so it can
     * build an AppPreferences from a Context argument.
     */
    companion object : LazyWithArg<AppPreferences, Context>(::AppPreferences) {
        /* Preferences file names. */
        private const val RESUME_POSITION_PREFERENCES_NAME = "resume_position_prefs"
        private const val LAST_EPISODE_WATCHED_PREFERENCES_NAME = "series_last_episode_prefs"
        private const val USER_CREDENTIALS_PREFERENCES_NAME = "user_credentials_prefs"
        private const val APP_VERSION_INFO_PREFERENCES_NAME = "app_version_info_prefs"
        private const val APP_USER_SETTINGS_PREFERENCES_NAME = "app_user_settings_prefs"
    }
}
