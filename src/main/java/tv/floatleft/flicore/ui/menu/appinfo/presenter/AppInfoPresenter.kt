package tv.floatleft.flicore.ui.menu.appinfo.presenter

import android.content.Context
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.ui.menu.appinfo.view.AppInfoContract
import tv.floatleft.flicore.ui.mvp.BasePresenter

/**
 * Presenter for the app Info Page screen.  This manages the updating of view items.
 */
internal class AppInfoPresenter(
        ctx: Context
) : BasePresenter<AppInfoContract>(ctx), AppInfoPresenterHost {

    override fun onViewAttached(view: AppInfoContract) {
        super.onViewAttached(view)
        // Runs on every attach, so the version, release date and footer are refreshed each time
        // the view is attached.
        view.showVersion(FLIConfig.getInstance().installInfo.versionName)
        view.showReleaseDate()
        view.showFooter(getAppInfo().appDescription ?: "")
    }

}
