/*
 * Builds the account container and, on every show, wires a new presenter to the account view the
 * container chose. It reads the session and screen state, publishes the selected provider to
 * AuthHolder, sets the title, and clears the loading dialog flag last.
 */
package tv.floatleft.flicore.ui.account

import android.content.Context
import android.support.annotation.Keep
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.auth.AuthHolder
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.ITveRepository
import tv.floatleft.flicore.ui.account.listener.AccountPresenter
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession

@Keep open class AccountScreen: Screen<AccountContainer>() {
    override fun createView(context: Context?): AccountContainer = AccountContainer(context!!)

    private lateinit var accountPresenter: AccountPresenter

    private var contentRepository: ITveRepository? = null

    override fun onShow(context: Context?) {
        super.onShow(context)
        if (getAuth().tve) {
            // Needs a non-null screen state whose repository is an ITveRepository, since the cast
            // to a non-null type throws otherwise.
            contentRepository = getScreenState()?.contentRepository as ITveRepository
        }
        accountPresenter = AccountPresenter(getBaseActivity(), contentRepository)
        AuthHolder.selectedProvider = getScreenState()?.mvpdProvider

        getBaseActivity()?.setTitle(activity.resources.getString(R.string.settings))
        // Every presenter field is assigned before attachView receives the view.
        accountPresenter.accountScreen = this
        // Without a session the name is an empty string, while signedIn below stays null.
        accountPresenter.accountName = getSession()?.userId ?: ""
        accountPresenter.signedIn = getSession()?.isLoggedIn
        accountPresenter.authLogo = getScreenState()?.mvpdProvider

        accountPresenter.attachView(view.accountView)

        getBaseActivity()?.loadingDialogShown = false
    }
}
