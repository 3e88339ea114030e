package tv.floatleft.flicore.ui.mvpd.presenter

/** The provider list's presenter, as its view knows it. */
interface ProvidersContract
