/*
 * Shows the app info page. It builds an AppInfoView and, on each show, sets the activity title and
 * attaches a lazily created AppInfoPresenter to the view's inner layout, which fills in the
 * version, release date and footer. Footer clicks routed from the view open the partner info link.
 */
package tv.floatleft.flicore.ui.menu.appinfo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.Keep
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.menu.appinfo.presenter.AppInfoPresenter
import tv.floatleft.flicore.R

@Keep
class AppInfoScreen : Screen<AppInfoView>() {

    private val appInfoPresenter by lazy {
        AppInfoPresenter(activity)
    }

    override fun createView(context: Context?): AppInfoView = AppInfoView(context!!)

    override fun onShow(context: Context?) {
        super.onShow(context)

        getBaseActivity()?.setTitle(activity.resources.getString(R.string.info))
        appInfoPresenter.attachView(view.appInfoView)
    }

    /** Send the user to the launcher web site when the footer is clicked and a partner info link is set */
    fun onFooterClicked() {

        // Null, empty or whitespace-only links are skipped, so no VIEW intent is built from them.
        if(!getAppInfo().partnerInfoLink.isNullOrBlank()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getAppInfo().partnerInfoLink))
            getBaseActivity()?.startActivity(intent)
        }
    }
}
