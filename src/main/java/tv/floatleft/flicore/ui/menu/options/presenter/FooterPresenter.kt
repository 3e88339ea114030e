package tv.floatleft.flicore.ui.menu.options.presenter

import android.content.Context
import java.util.Calendar
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.menu.options.view.FooterContract

/**
 * Option list footer presenter implementation.
 */

class FooterPresenter(ctx: Context) : BasePresenter<FooterContract>(ctx), OptionsPresenter {
    override fun attachView(view: FooterContract) {
        super.attachView(view)

        val year = Calendar.getInstance().get(Calendar.YEAR)

        view.setCopyright(
                getAppInfo().copyRight?.replace("%year%", year.toString()) ?: ""
        )
    }
}
