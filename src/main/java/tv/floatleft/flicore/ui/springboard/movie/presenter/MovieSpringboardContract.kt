package tv.floatleft.flicore.ui.springboard.movie.presenter

/**
 * What the movie content view asks of its presenter: play, trailer, the social actions and the
 * login check behind them.
 */
interface MovieSpringboardContract {
    fun showContent()
    fun loadNextContent()
    fun addFavorite()
    fun removeFavorite()
    fun reportContent(reason: String)
    fun subscribeToChannel()
    fun toggleChannelNotification()
    fun isLoggedIn(): Boolean
    fun navigateToAccount()
}
