/*
 * Screen for a series springboard: on subscribe it raises the loading flag, wires the presenter to
 * itself and to its view, and asks the interactor for the seasons. A successful answer loads the
 * first season's episodes when there are seasons, refreshes the adapter and tries the deep link
 * held in series.poster. A failure ends in a service or network error dialog that closes the
 * screen. play routes each chosen item through contentSelectionOrAccountScreen, which checks auth
 * before selection.
 */
package tv.floatleft.flicore.ui.springboard.series

import android.content.Context
import android.support.annotation.Keep
import android.view.KeyEvent
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.tracking.model.SeriesError
import tv.floatleft.flicore.data.domain.Episode
import tv.floatleft.flicore.data.domain.Episode2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.dialogs.autoUnsubscribe
import tv.floatleft.flicore.ui.dialogs.closeScreenAction
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.showNetworkErrorDialog
import tv.floatleft.flicore.ui.dialogs.showServiceErrorDialog
import tv.floatleft.flicore.ui.mvp.attachDetach
import tv.floatleft.flicore.vast.toMillis

@Keep
class SeriesSpringboardScreen : BaseSeriesSpringboardScreen, SpringboardListener {
    var selectedSeasonIndex = 0
    private val series: Show
    var selectedSeasonNum = 1


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }


    constructor(series: Show, wasPlaying: Boolean) : super(series, wasPlaying) {
        this.series = series
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        // The flag is raised here and cleared at the start of the seasons callback, on success and
        // on error alike.
        getBaseActivity()?.loadingDialogShown = true
        attachDetach(this, seriesSpringboardPresenter)
        seriesSpringboardPresenter.attachView(view)

        autoUnsubscribe {
            seriesSpringboardInteractor.loadSeasons(series) { t: Throwable?, show: Show? ->
                getBaseActivity()?.loadingDialogShown = false
                if (t != null)
                    showError()
                else {
                    show?.let {
                        // Only season 0 loads here; the check reads the held series, and the
                        // returned show only has to be non-null.
                        if (series.hasSeasons()) loadSeasonEpisodes(0)
                    }

                    view?.adapter?.notifyDataSetChanged()

                    // Tried only after a successful seasons load, never after an error.
                    tryDeepLink()
                }
            }
        }
    }

    /**
     * Acts only when series.poster is set with autoPlay on. The view's start index is always set
     * to resumeSeconds, and a fullscreen result with a video also plays it from
     * resumeSeconds.toMillis(). Clearing autoPlay afterwards stops a later onSubscribe from
     * replaying it.
     */
    private fun tryDeepLink() {
        val deepLink = series.poster
        if (deepLink != null) {
            if (deepLink.autoPlay) {
                listOf(series)
                val deepLinkResult = seriesSpringboardInteractor.resolveDeepLink(deepLink)
                view?.setStartIndex(deepLinkResult.resumeSeconds)
                if (deepLinkResult.fullscreen) {
                    deepLinkResult.video?.let {
                        Analytics.navigationTracker.user = it
                        playVideo(it, deepLinkResult.resumeSeconds.toMillis())
                    }
                }
                deepLink.autoPlay = false
            }
        }
    }

    /**
     * Nothing is shown without a screen state. With a live connection the failure is tracked as
     * SERIES_SEASONS_NOT_AVAILABLE and the service dialog opens; otherwise the network dialog
     * opens.
     */
    private fun showError() {
        val screenState = getScreenState()
        if (screenState != null) {
            if (screenState.checkNetworkConnection()) {
                Analytics.errorTracker.trackError(
                        SeriesError.SERIES_SEASONS_NOT_AVAILABLE, series.title, series.contentId)
                showServiceErrorDialog(closeScreenAction())
            } else
                showNetworkErrorDialog(closeScreenAction())
        }
    }

    /**
     * index must be valid for series.seasons. A season marked hasEpisodes only refreshes the
     * adapter. A null season, or one without episodes, raises the loading flag and fetches its
     * episodes, then refreshes on success or shows the error dialog on failure.
     */
    fun loadSeasonEpisodes(index: Int) {
        selectedSeasonIndex = index
        val season = series.seasons[index]
        if (season?.hasEpisodes != true) {
            getBaseActivity()?.loadingDialogShown = true

            autoUnsubscribe {
                seriesSpringboardInteractor.loadEpisode(index, series) { t: Throwable?, _ ->
                    getBaseActivity()?.loadingDialogShown = false
                    if (t != null)
                        showError()
                    else {
                        view?.adapter?.notifyDataSetChanged()
                    }
                }
            }
        } else {
            view?.adapter?.notifyDataSetChanged()
        }
    }

    override fun notifyEpisodeFinished() {}

    /**
     * With seasons, a missing season or episode list is skipped silently; a series with only media
     * plays media[episodeIndex] and passes index 0 on.
     */
    override fun play(episodeIndex: Int, seasonIndex: Int) {
        if (series.hasSeasons()) {
            series.seasons[seasonIndex]?.episodes?.get(episodeIndex)?.let {
                episode -> contentSelectionOrAccountScreen(episode, episodeIndex)
            }
        } else if (series.hasOnlyMedia()) {
            contentSelectionOrAccountScreen(series.media[episodeIndex], 0)
        }
    }

    /**
     * An Episode2 whose videoInfo.requiresAuth is set needs a logged-in session, and a null
     * session counts as logged out, in which case an AccountScreen goes to navigator.d. Other
     * Episode2 items go to onEpisodeSelected and plain Episode items to onContentSelected.
     * Episode2 is tested first, and any other Video type does nothing.
     */
    private fun contentSelectionOrAccountScreen(episode: Video, episodeIndex: Int) {
        var item = when (episode) {
            is Episode2 -> episode
            else -> null
        }

        if (item != null && item.videoInfo != null && item.videoInfo!!.requiresAuth) {
            if (getSession()?.isLoggedIn ?: false)
                seriesSpringboardPresenter.onEpisodeSelected(item, episodeIndex)
            else {
                navigator?.let { it.d(AccountScreen()) }
            }
        } else if (episode is Episode2) {
            seriesSpringboardPresenter.onEpisodeSelected(episode, episodeIndex)
        } else if (episode is Episode) {
            seriesSpringboardPresenter.onContentSelected(episode)
        }
    }
}
