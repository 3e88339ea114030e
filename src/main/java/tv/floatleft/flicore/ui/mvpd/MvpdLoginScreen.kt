/*
 * A Magellan screen that shows the MVPD sign-in view, built with an optional URL. On show it sets
 * the title and attaches the presenter to the login view. With no URL, it refreshes entitlement
 * straight away. A confirmed entitlement is tracked and opens the web view; any other result logs
 * the session out.
 */
package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import android.support.annotation.Keep
import com.tortarix.magellan.NavigationType
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.auth.AuthService
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.custom.transition.noAnimationTransition
import tv.floatleft.flicore.ui.mvpd.presenter.MvpdLoginPresenter

// MAGELLAN SCREEN
@Keep
class MvpdLoginScreen(private val url: String?) : Screen<MvpdLoginScreenView>() {
    
    /**
     * Resolved once on first use and may be null; then authenticate does nothing and handleBack
     * takes the not-logged-in branch.
     */
    private val authenticator : AuthService? by lazy { getSession() }
    /**
     * Requires the hosting activity to be a MainActivity; first built in onShow.
     */
    private val mvpdLoginPresenter: MvpdLoginPresenter by lazy { MvpdLoginPresenter(activity as MainActivity, this, authenticator)  }
    
    override fun createView(context: Context?): MvpdLoginScreenView {
        // Throws if a null context is passed in.
        return MvpdLoginScreenView(context!!, url)
    }
    
    override fun onShow(context: Context?) {
        super.onShow(context)
        
        getBaseActivity()?.setTitle(context?.resources?.getString(R.string.sign_in)?.toUpperCase())

        mvpdLoginPresenter.attachView(view.loginView)
        
        // A null or empty URL starts an entitlement refresh as soon as the screen shows.
        if (url.isNullOrEmpty()) {
            authenticate(false)
        }
    }
    
    override fun handleBack(): Boolean {
        // Clears the loading-dialog flag whichever branch runs next.
        getBaseActivity()?.loadingDialogShown = false
        
        if (authenticator?.isLoggedIn == true) {
            navigator.a(NavigationType.NO_ANIM)
        } else {
            navigator.noAnimationTransition().c()
        }
        
        // Reports the back press as handled in both branches.
        return true
    }
    
    fun authenticate(silent: Boolean) {
        
        // The result is handled on the UI thread because it touches views; with no base activity
        // the result is dropped.
        authenticator?.refreshEntitlement { error, success ->
            
            getBaseActivity()?.runOnUiThread({
                // Only an explicit true proceeds; false or null success signs the provider out.
                if (success == true) {
                    trackSignInSuccess()
                    view.loginView.showWebView()
                } else {
                    authenticator?.logout()
                }
            })
        }
    }
    
    internal fun trackSignInSuccess() {
        Analytics.navigationTracker.setPath("/Sign In/Success").setTitle("Sign In - Success").track()
    }
    
    fun startWatching() {
        navigator.a(NavigationType.NO_ANIM)
    }
    
    fun reopenCustomTab() {
        // Reuses the back logic, so it also clears the loading flag and picks the route by login
        // state.
        handleBack()
    }
}
