/*
 * Shows the user-preferences screen: each onShow sets the activity title and attaches the
 * presenter to the inner preferences layout rather than to the screen view itself.
 */
package tv.floatleft.flicore.ui.menu.userpreferences

import android.content.Context
import android.support.annotation.Keep
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.menu.userpreferences.presenter.DefaultUserPreferencesPresenter

@Keep
class UserPreferencesScreen : Screen<UserPreferencesScreenView>() {
    /**
     * Created lazily on the first onShow, when activity is expected to be set.
     */
    private val userPreferencesPresenter by lazy {
        DefaultUserPreferencesPresenter(this.activity)
    }

    override fun createView(context: Context?): UserPreferencesScreenView {
        return UserPreferencesScreenView(context!!)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        getBaseActivity()?.title = activity.resources.getString(R.string.user_preferences_title)
        userPreferencesPresenter.attachView(view.userPreferencesView)
    }
}
