/*
 * Shows the support screen: createView builds a SupportScreenView, and each onShow sets the
 * activity title and attaches the presenter, which fills in the help text.
 */
package tv.floatleft.flicore.ui.menu.support

import android.content.Context
import android.support.annotation.Keep
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.menu.support.presenter.DefaultSupportPresenter

@Keep
class SupportScreen : Screen<SupportScreenView>() {

    /**
     * Built on the first onShow, so the screen's activity must already be set by then.
     */
    private val supportPresenter by lazy {
        DefaultSupportPresenter(this.activity)
    }

    override fun createView(context: Context?): SupportScreenView {
        return SupportScreenView(context!!)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        getBaseActivity()?.title = activity.resources.getString(R.string.info)
        supportPresenter.attachView(view)
    }
}
