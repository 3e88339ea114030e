/*
 * Hosts the account screen's content: it builds one of three account views from the auth config,
 * applies the device's default orientation during construction, and attaches the chosen view only
 * when this is exactly an AccountContainer. Orientation requests reach the context only when it
 * implements OrientationRequestDelegate; otherwise they are dropped.
 */
package tv.floatleft.flicore.ui.account

import android.content.Context
import android.view.View
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.ui.account.contract.AccountView
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.util.property.weakReference

open class AccountContainer(ctx: Context): BaseScreenView<AccountScreen>(ctx), OrientationRequester {

    override val orientationRequestDelegate by weakReference<OrientationRequestDelegate?> { ctx as? OrientationRequestDelegate }

    final override fun requestOrientation(orientation: Int) = OrientationRequester.OrientationRequesterDefaults.forwardOrientation(this, orientation)

    final override fun applyDefaultOrientation(context: Context) = OrientationRequester.OrientationRequesterDefaults.applyDefaultOrientation(this, context)

    /**
     * The tve flag is checked first, so when both tve and iap are set the TV-provider view wins;
     * with neither flag the sign-in form is used.
     */
    internal val accountView: AccountView = when {
        getAuth().tve -> TveAccountView(ctx)
        getAuth().iap -> IapAccountView(ctx)
        else -> SignInAccountView(ctx)
    }

    init {
        applyDefaultOrientation(context)
    }

    // Only the account screen itself shows it; the purchase containers below add their own view.
    init {
        if (javaClass == AccountContainer::class.java) addView(accountView as View)
    }
}
