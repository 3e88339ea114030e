package tv.floatleft.flicore.ui.mvpd.presenter

/** What the provider login view reports to its presenter. */
interface MvpdLoginContract {
    /** The login page reached the app's redirect url. */
    fun onRedirect(url: String)

    fun reopenCustomTab()

    fun startWatching()
}
