/*
 * The main options menu: it records an analytics event on show, and for each selected entry it
 * maps the definition's name to a MenuItem, records a sub-screen event, then navigates. Any
 * exception, including an unknown name, goes to a fallback. That fallback sends login-only entries
 * to the account screen while logged out, logs failures of built-in entries, and otherwise treats
 * the name as the class of a Screen to create.
 */
package tv.floatleft.flicore.ui.menu.options

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.Keep
import android.util.Log
import com.tortarix.magellan.Screen
import tv.floatleft.ScreenDefinition
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.favorites.FavoritesScreen
import tv.floatleft.flicore.ui.menu.MenuItem
import tv.floatleft.flicore.ui.menu.appinfo.AppInfoScreen
import tv.floatleft.flicore.ui.menu.legal.LegalScreen
import tv.floatleft.flicore.ui.menu.nielsen.optout.NielsenOptoutScreen
import tv.floatleft.flicore.ui.menu.support.SupportScreen
import tv.floatleft.flicore.ui.menu.userpreferences.UserPreferencesScreen
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen

/**
 * Main options menu
 */
@Keep class OptionsScreen : BaseOptionsScreen() {

    override fun onShow(context: Context?) {
        super.onShow(context)

        Analytics.navigationTracker.setTitle("Options").setPath("/Options").track()
    }

    override fun showOption(screenDefinition : ScreenDefinition, argument: String?) {
        try {
            // valueOf throws IllegalArgumentException for names outside MenuItem, which hands
            // custom entries to the catch block.
            val item = MenuItem.valueOf(screenDefinition.name)

            when(item) {
                MenuItem.APP_INFO -> Analytics.navigationTracker.trackSubScreen("App Info", "App Info")
                MenuItem.LEGAL -> Analytics.navigationTracker.trackSubScreen("Legal", "Legal")
                MenuItem.ACCOUNT -> Analytics.navigationTracker.trackSubScreen("Account", "Account")
                MenuItem.SUPPORT -> Analytics.navigationTracker.trackSubScreen("Support", "Support")
                MenuItem.SUBSCRIPTIONS -> Analytics.navigationTracker.trackSubScreen("Subscriptions", "Subscriptions")
                MenuItem.FAVORITES -> Analytics.navigationTracker.trackSubScreen("Favorites", "Favorites")
                MenuItem.NIELSEN_OPT_OUT -> Analytics.navigationTracker.trackSubScreen("Nielsen Opt-out", "Nielsen Opt-out")
                // The label comes from the argument here, and becomes an empty string when the
                // argument is null.
                MenuItem.APP -> Analytics.navigationTracker.trackSubScreen("Related App", argument ?: "")
                MenuItem.USER_PREFERENCES -> Analytics.navigationTracker.trackSubScreen("User Preferences", argument ?: "")
            }

            // Tracking runs before navigation, so an event is recorded even when the navigation
            // below fails.
            when(item) {
                MenuItem.ACCOUNT -> {
                    if (getAuth().deviceLinking) {
                        when {
                            // != false is true for a null session or a null login flag, so an
                            // unknown state opens AccountScreen, and only an explicit false leads
                            // to device linking.
                            getSession()?.isLoggedIn != false -> navigator.d(AccountScreen())
                            else -> navigator.d(DeviceLinkingScreen())
                        }
                    } else {
                        navigator.d(AccountScreen())
                    }
                }
                MenuItem.LEGAL -> navigator.d(LegalScreen())
                MenuItem.SUPPORT -> navigator.d(SupportScreen())
                MenuItem.SUBSCRIPTIONS -> navigator.d(SubscriptionsScreen())
                MenuItem.FAVORITES -> navigator.d(FavoritesScreen())
                MenuItem.NIELSEN_OPT_OUT -> navigator.d(NielsenOptoutScreen())
                MenuItem.USER_PREFERENCES -> navigator.d(UserPreferencesScreen())
                // A null argument does nothing. If no app can handle the URI, startActivity
                // throws. The catch block then finds APP among the MenuItem names and only logs a
                // warning, unless the entry requires login and the user is logged out.
                MenuItem.APP -> argument?.apply { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(this))) }
                MenuItem.APP_INFO -> navigator.d(AppInfoScreen())
            }
        } catch (ex: Exception) {
            // Entries that need a login lead to the account screen while logged out
            if (screenDefinition.requiresLogin && getSession()?.isLoggedIn == false) {
                navigator?.d(AccountScreen())
                return
            }
            // A built-in entry that failed to open is logged with its error, not looked up as a class
            if (MenuItem.values().any { it.name == screenDefinition.name }) {
                Log.w("OptionsScreen", "Could not show $screenDefinition", ex)
                return
            }
            // Otherwise the definition's name is taken as the class of the screen to show
            val currentNavigator = navigator
            try {
                // newInstance needs an accessible no-argument constructor, and as? turns a class
                // that is not a Screen into null, which is skipped without a log.
                val screen = Class.forName(screenDefinition.name).newInstance() as? Screen<*>
                if (screen != null && currentNavigator != null) {
                    currentNavigator.d(screen)
                }
            } catch (e: Exception) {
                // Both a missing class and a failed construction end here and are only logged.
                Log.w("BridgeNavigator", "$screenDefinition does not exist")
            }
        }
    }
}
