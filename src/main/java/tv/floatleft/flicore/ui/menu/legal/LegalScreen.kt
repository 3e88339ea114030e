/*
 * Shows the legal page. It builds a LegalView and, on each show, sets the activity title and
 * attaches a lazily created LegalPresenterImpl to the view's inner LegalScreenView.
 */
package tv.floatleft.flicore.ui.menu.legal

import android.content.Context
import android.support.annotation.Keep
import com.tortarix.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.menu.legal.presenter.LegalPresenterImpl

/**
 * Screen that displays various agreements and information.
 */
@Keep
class LegalScreen : Screen<LegalView>() {

    private val legalPresenter by lazy {
        LegalPresenterImpl(activity)
    }

    override fun createView(context: Context?): LegalView {
        return LegalView(context!!)
    }

    override fun onShow(context: Context?) {
        super.onShow(context)

        // Uses the same info string as the app info screen for its title.
        getBaseActivity()?.setTitle(activity.resources.getString(R.string.info))
        legalPresenter.attachView(view.legalView)
    }
}
