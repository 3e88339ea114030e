package tv.floatleft.flicore.ui.mvpd

import android.content.Context
import android.support.annotation.Keep
import com.tortarix.magellan.NavigationType
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.auth.IAuthenticator
import tv.floatleft.flicore.ui.base.BaseActivity
import tv.floatleft.flicore.ui.base.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.base.dialogs.getScreenState
import tv.floatleft.flicore.ui.custom.transition.noAnimationTransition
import tv.floatleft.flicore.ui.mvpd.presenter.MvpdLoginPresenter

// MAGELLAN SCREEN
@Keep
class MvpdLoginScreen(private val url: String?) : Screen<MvpdLoginScreen2>() {
    
    /**
     * Lazy, so the tracker is read from screen state on first use; if it is null, every
     * authenticator call below is skipped.
     */
    private val authenticator : IAuthenticator? by lazy { getScreenState(this)?.tracker }
    /**
     * Requires the hosting activity to be a BaseActivity; first built in onShow.
     */
    private val mvpdLoginPresenter: MvpdLoginPresenter by lazy { MvpdLoginPresenter(activity as BaseActivity, this, authenticator)  }
    
    override fun createView(context: Context?): MvpdLoginScreen2 {
        // Throws if a null context is passed.
        return MvpdLoginScreen2(context!!, url)
    }
    
    override fun onShow(context: Context?) {
        super.onShow(context)
        
        getBaseActivity(this)?.setTitle(context?.resources?.getString(R.string.sign_in)?.toUpperCase())

        mvpdLoginPresenter.attachView(view.loginView)
        
        // With no url, authentication starts as soon as the screen is shown.
        if (url.isNullOrEmpty()) {
            authenticate(false)
        }
    }
    
    override fun handleBack(): Boolean {
        // Hides the loading dialog before leaving the screen.
        getBaseActivity(this)?.setLoadingDialogShown(false)
        
        if (authenticator?.isLoggedIn() == true) {
            navigator.a(NavigationType.NO_ANIM)
        } else {
            noAnimationTransition(navigator).c()
        }
        
        // Always consumes the back press, whichever branch ran.
        return true
    }
    
    fun authenticate(silent: Boolean) {
        
        authenticator?.refreshEntitlement { error, success ->
            
            getBaseActivity(this)?.runOnUiThread({
                // Only an explicit true proceeds; false or null success is ignored here.
                if (success == true) {
                    trackSignInSuccess()
                    view.loginListener.onFinished()
                }
            })
        }
        
        authenticator?.logout()
    }
    
    internal fun trackSignInSuccess() {
        Analytics.navigationTracker2.c("/Sign In/Success").a("Sign In - Success").c()
    }
    
    fun startWatching() {
        navigator.a(NavigationType.NO_ANIM)
    }
    
    fun reopenCustomTab() {
        handleBack()
    }
}
