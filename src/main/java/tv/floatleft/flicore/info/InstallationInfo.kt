/*
 * Exposes facts about the installed app and the device it runs on, each computed lazily on first
 * read from PackageInfo, build constants, resources or preferences. The installation ID is
 * persisted in the default shared preferences, so it outlives this instance. Equality and hashing
 * depend only on the wrapped Context. A static helper hashes the device's ANDROID_ID without
 * needing an instance.
 */
package tv.floatleft.flicore.info

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import tv.floatleft.flicore.util.android.putPreference

class InstallationInfo(private val ctx: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(ctx)

    val appName by lazy { ctx.getString(packageInfo.applicationInfo.labelRes) }
    val appIdentifier by lazy { packageInfo.packageName }
    val versionName by lazy { packageInfo.versionName }
    val versionCode by lazy { packageInfo.versionCode }
    val appVersion by lazy { versionName }
    val userLanguage by lazy { Locale.getDefault().displayLanguage }

    val installationId by lazy { loadInstallationId() }

    val platform by lazy {
        val model = Build.MODEL
        val uiModeManager = ctx.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // A model listed in deviceNames counts as a TV-style device even when the UI mode is not
        // television. An unlisted model in television UI mode gets the second label, and an
        // unlisted model in any other mode gets "Android".
        val isSituated = deviceNames[model] != null ||
                (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION)

        when {
            isSituated && deviceNames[model] != null -> "Fire TV"
            isSituated -> "Android TV"
            else -> "Android"
        }
    }
    val platformModel by lazy {
        val model = Build.MODEL
        val humanReadable = deviceNames[model]

        when {
            // For an unlisted model "XYZ" on release "9" this gives "XYZ | 9"; a listed model
            // shows its readable name instead.
            humanReadable != null -> "$humanReadable | ${Build.VERSION.RELEASE}"
            else -> "$model | ${Build.VERSION.RELEASE}"
        }
    }
    /**
     * Declared after the lazy properties that read it, which works only because their bodies run
     * on first access, after construction has filled this map.
     */
    private val deviceNames = mapOf(
        "AFTB" to "Fire TV (Gen 1)",
        "AFTS" to "Fire TV (Gen 2)",
        "AFTN" to "Fire TV (Gen 3)",
        "AFTA" to "Fire TV Cube",
        "AFTM" to "Fire TV Stick (Gen 1)",
        "AFTT" to "Fire TV Stick (Gen 2)",
        "AFTMM" to "Fire TV Stick 4K",
        "AFTEAMR311" to "Fire TV Edition - Insignia HD (2018)",
        "AFTJMST12" to "Fire TV Edition - Insignia 4K (2018)",
        "AFTBAMR311" to "Fire TV Edition - Toshiba HD (2018)",
        "AFTKMST12" to "Fire TV Edition - Toshiba 4K (2018)",
        "AFTRS" to "Fire TV Edition - Element 4K (2017)"
    )
    val screenResolution by lazy {
        val displayMetrics = ctx.resources.displayMetrics
        "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
    }
    private val packageInfo by lazy { ctx.packageManager.getPackageInfo(ctx.packageName, 0) }

    override fun toString(): String {
        return "InstallationInfo(appName=$appName, appIdentifier=$appIdentifier, rawVersion=$versionName, versionCode=$versionCode, formattedVersion=$appVersion, userLanguage=$userLanguage, installationId=$installationId, formattedPlatform=$platform, screenResolution=$screenResolution)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstallationInfo) return false
        if (ctx != other.ctx) return false
        return true
    }

    override fun hashCode(): Int {
        return ctx.hashCode()
    }

    private fun loadInstallationId(): String {
        // A missing or empty stored value counts as absent, so a fresh random UUID is written
        // before the ID is read back.
        if (preferences.getString(INSTALL_ID_PREFERENCE_KEY, "") == "") {
            preferences.putPreference(INSTALL_ID_PREFERENCE_KEY, UUID.randomUUID().toString())
        }
        // Reading back from preferences means an empty result after writing raises an Error rather
        // than returning an empty ID.
        return preferences.getString(INSTALL_ID_PREFERENCE_KEY, "")?.takeIf { it != "" }
            ?: throw Error("Installation ID being mutated after set.")
    }

    companion object {
        private const val INSTALL_ID_PREFERENCE_KEY = "install_id"

        // Hex-encoded SHA-1 digest of the device's ANDROID_ID
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun hashAndroidId(context: Context): String {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val digest = MessageDigest.getInstance("SHA-1")
            val result = digest.digest(androidId.toByteArray())
            // Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 result
            // yields 40 characters.
            return result.joinToString("") { "%02x".format(it) }
        }
    }
}
