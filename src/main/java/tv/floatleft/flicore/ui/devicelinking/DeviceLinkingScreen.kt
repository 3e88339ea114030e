/*
 * Runs the device-linking screen. Each onShow builds a fresh AccountPresenter, sets the settings
 * title, attaches it to the container's DeviceLinkingView and requests an activation code right
 * away. onHide detaches it, so onShow must run before onHide, since the lateinit presenter throws
 * if read unset.
 */
package tv.floatleft.flicore.ui.devicelinking

import android.content.Context
import tv.floatleft.flicore.AppResources
import android.support.annotation.Keep
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.dialogs.getBaseActivity

@Keep
class DeviceLinkingScreen: Screen<DeviceLinkingContainer>() {

    private lateinit var accountPresenter: AccountPresenter

    override fun createView(context: Context) = DeviceLinkingContainer(context)

    override fun onShow(context: Context) {
        super.onShow(context)
        accountPresenter = AccountPresenter(getBaseActivity(), null)
        getBaseActivity()?.setTitle(activity.resources.getString(AppResources.StringRes.settings))
        accountPresenter.attachView(view.deviceLinkingView)
        // Asks for a code at once, so one appears without pressing the new-code button.
        accountPresenter.onSignInClicked()
        getBaseActivity()?.loadingDialogShown = false
    }

    override fun onHide(context: Context) {
        super.onHide(context)
        accountPresenter.detachView()
    }
}
