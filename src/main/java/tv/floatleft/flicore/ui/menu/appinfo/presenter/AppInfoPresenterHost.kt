package tv.floatleft.flicore.ui.menu.appinfo.presenter

/**
 * Defines host actions for [AppInfoPresenter].
 */
interface AppInfoPresenterHost {
}
