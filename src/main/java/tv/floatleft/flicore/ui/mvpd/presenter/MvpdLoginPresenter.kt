package tv.floatleft.flicore.ui.mvpd.presenter

import tv.floatleft.flicore.auth.AuthService
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.mvpd.MvpdLoginScreen
import tv.floatleft.flicore.ui.mvpd.view.IMvpdLoginView

/**
 * The redirect ends the provider's login page: the screen then checks the entitlement, which shows
 * the success panel.
 */
class MvpdLoginPresenter(val activity: MainActivity, private val screen: MvpdLoginScreen, val authenticator: AuthService?)
    : BasePresenter<IMvpdLoginView>(activity), MvpdLoginContract {

    override fun onRedirect(url: String) {
        screen.authenticate(false)
    }

    override fun reopenCustomTab() = screen.reopenCustomTab()

    override fun startWatching() = screen.startWatching()
}
