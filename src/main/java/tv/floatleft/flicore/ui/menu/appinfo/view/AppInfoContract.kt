package tv.floatleft.flicore.ui.menu.appinfo.view

import tv.floatleft.flicore.ui.menu.appinfo.presenter.AppInfoPresenterHost
import tv.floatleft.flicore.ui.mvp2.PresentableView

/**
 * Defines view actions for [AppInfoLayout].
 */
interface AppInfoContract : PresentableView<AppInfoPresenterHost> {

    /**
     * Shows the version of the app.
     *
     * @param appVersion The version of app installed
     */
    fun showVersion(appVersion: String)

    /**
     * Show the release date.
     */
    fun showReleaseDate()

    /**
     * Display the associated data as the footer to the view.
     *
     * @param footer The text to be displayed
     */
    fun showFooter(footer: String)

}
