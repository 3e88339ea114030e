/*
 * Screen view that wraps a UserPreferencesLayout and exposes it to the screen, so the presenter
 * can bind to it directly.
 */
package tv.floatleft.flicore.ui.menu.userpreferences

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.menu.userpreferences.view.UserPreferencesLayout
import tv.floatleft.flicore.util.property.weakReference

class UserPreferencesScreenView(ctx: Context) : BaseScreenView<UserPreferencesScreen>(ctx),
    OrientationRequester {
    /**
     * Weakly held; null unless the context is an OrientationRequestDelegate.
     */
    override val orientationRequestDelegate : OrientationRequestDelegate? by weakReference {
        ctx as? OrientationRequestDelegate
    }

    /**
     * Internal so UserPreferencesScreen can pass it to the presenter.
     */
    internal val userPreferencesView = UserPreferencesLayout(ctx)

    init {
        applyDefaultOrientation(context)
        this.addView(userPreferencesView)
    }
}
