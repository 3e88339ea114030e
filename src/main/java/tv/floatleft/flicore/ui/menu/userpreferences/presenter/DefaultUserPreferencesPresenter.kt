package tv.floatleft.flicore.ui.menu.userpreferences.presenter

import android.content.Context
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.getSettings
import tv.floatleft.flicore.config.getUserPreferences
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.menu.userpreferences.view.UserPreferencesView

class DefaultUserPreferencesPresenter(context: Context) : BasePresenter<UserPreferencesView>(context), UserPreferencesPresenter {
    private val preferences = AppPreferences.getInstance(context).appUserSettingsPrefs

    override fun attachView(view: UserPreferencesView) {
        super.attachView(view)

        // the tracker events preference is only set if the tracker is enabled
        val trackerEnabled = getUserPreferences().enabled
        if (trackerEnabled) {
            // ... and if the tracking switch is available
            val trackerSwitchable = getUserPreferences().availablePreferences.trackerEvents
            if (trackerSwitchable) {
                // view tracker events user preference default
                val userOptedOutOfTracking = !(
                        getSettings().providers.customProvider.runCatching { enabled }.getOrNull() ?: true
                        )
                // Uses the same key that savePreference writes. The fallback is on unless the
                // custom provider's enabled value is false.
                this.view?.setTrackerEventsEnabled(preferences.getBoolean("user_preferences_enable_tracker", !userOptedOutOfTracking))
            }
        }
    }

    override fun savePreference(property: Property, values: Map<String, Any>) {
        when (property) {
            is Property.TrackerProperty -> {
                val editor = preferences.edit()
                // Throws if "status" is missing or is not a Boolean.
                editor.putBoolean("user_preferences_enable_tracker", values["status"] as Boolean)
                        .apply()
            }
        }
    }

    /**
     * A new property needs its own branch in savePreference, otherwise saving it does nothing.
     */
    sealed class Property {
        object TrackerProperty : Property()
    }

    companion object
}
