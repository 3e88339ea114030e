/*
 * Declares what the account screen's view must show: activation codes, sign-in and sign-out
 * states, and provider logos. It also holds a helper that records a device-linking navigation
 * event with analytics.
 */
package tv.floatleft.flicore.ui.account.contract

import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.account.listener.AccountListener
import tv.floatleft.flicore.ui.mvp2.PresentableView

public interface AccountView : PresentableView<AccountListener> {

    fun showActivationCode(activationCode: String)

    fun showSignIn()

    fun showSignOut(serviceProvider: String)

    fun updateImages()

    fun updateAuthLogo(providers: List<MvpdProvider>?, selectedItem: MvpdProvider?)

    object DeviceLinkHelper {

        fun linkDevice() {
            // Each call records one navigation hit with this fixed path and title.
            Analytics.navigationTracker
                    .setPath("/devicelinking")
                    .setTitle("Link Device")
                    .track()
        }

    }

}
