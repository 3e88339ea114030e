/*
 * Shows a series springboard overlay and handles what the user picks in it. renderData sets
 * series, attaches the lazily built presenter, adds a SeriesOverlayView to the parent, records
 * navigation analytics and asks the interactor to load seasons. Season picks go through
 * playEpisode, which loads a season's episodes on demand. Episode picks go through
 * onContentSelected, which checks login and the resume position before playVideo tracks a play
 * path and hands a VideoPlayerScreen to the router. series is lateinit and is set only in
 * renderData, so the presenter and the selection and playback methods need renderData to run
 * first.
 */
package tv.floatleft.flicore.ui.springboard.series.view2

import android.view.ViewGroup
import com.tortarix.magellan.Navigator
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Episode
import tv.floatleft.flicore.data.domain.Episode2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.ItemRenderer
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.attachDetach
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks.SeasonHelper
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.transition.noAnimationTransition
import tv.floatleft.flicore.ui.springboard.series.presenter.SeriesPresenter
import tv.floatleft.flicore.ui.springboard.series.presenter.SeriesPresenterImpl
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

class SeriesSpringboardView(
  private val activity: FliApplication?,
  private val navigator: MainActivity?,
  private val router: Navigator?
) : ItemRenderer, ContentCallbacks {

    /**
     * Built on first use; the !! throws if the application has no content repository at that
     * moment.
     */
    private val interactorLazy by lazy { SeriesPresenterImpl(activity?.repository, activity?.contentRepository!!) }
    /**
     * Reads series when first accessed, so touching it before renderData throws; the instance, and
     * the show it was built with, is then reused by later renderData calls.
     */
    private val presenterLazy by lazy { SeriesSpringboardPresenter(activity, series, activity?.repository, getInteractor()) }

    var attached: Boolean = false
    private var selectedPosition: Int = 0
    lateinit var series: Show
    private var springboardView: SeriesOverlayView? = null
    private var container: ViewGroup? = null
    private fun getInteractor(): SeriesPresenter { return interactorLazy }
    private fun getPresenter(): SeriesSpringboardPresenter { return presenterLazy }

    override fun onItemSelected(viewAll: ViewAll) {}
    override fun onFolderSelected(category: Category) {}
    override fun onPlaylistSelected(guide: Channel2) {}
    override fun onEpisodeChanged(content: Video, rating: Int) {}
    override fun onOptionSelected(series: Show) {}
    override fun onEpisodeUpdated(content: Video, rating: Int) {}

    override fun renderData(parent: ViewGroup?, data: Content?) {
        attached = true
        container = parent
        // The cast throws when data is null or not a Show.
        series = data as Show
        // Must come after series is assigned, since getPresenter builds the presenter from series
        // on its first call.
        attachDetach(this, getPresenter())

        // create the overlay view
        springboardView = SeriesOverlayView(parent?.context, series, this)
        // Attaches the overlay to the presenter and may reveal the trailer button before the
        // overlay is added to the parent.
        springboardView?.let { getPresenter().bind(it, series) }
        parent?.addView(springboardView)

        // Analytics Setup
        Analytics.navigationTracker.user = series.apply { series.originScreen = "SeriesSpringboard" }
        Analytics.navigationTracker
            .setTitle("Series - " + series.category.title + " - " + series.title)
            .setPath("/" + series.category.title + "/Series/" + series.title)
            .track()

        // load the seasons
        getInteractor().loadSeasons(series) { error, seasons ->
            if (error != null) {
                showError()
            } else {
                // On success, season 0 is selected only when the show has seasons; playEpisode(0)
                // fetches that season's episodes if they are missing.
                if (seasons != null && series.hasSeasons()) playEpisode(0)
                springboardView?.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onRefresh() {
        renderLayout(container)
    }

    /**
     * Tears the overlay down rather than building it: it clears attached and removes the overlay;
     * onRefresh and both error dialogs call it with the stored container.
     */
    override fun renderLayout(parent: ViewGroup?) {
        attached = false
        parent?.removeView(springboardView)
    }

    private fun onContentSelected(content: Video) {
        // if media requires authentication and user is not logged in, redirect to the account screen
        if (content is Episode2 && content.videoInfo?.requiresAuth == true && activity?.authService?.isLoggedIn != true) {
            router?.d(AccountScreen())
            return
        }

        // Check for resume
        getPresenter().interactor.getResumePosition(content) { _, resumePos ->
            getPresenter().resumePosition = resumePos
            // For example, a fetched position of 1200 opens the dialog: Resume plays from 1200 and
            // Restart plays from 0. A position of 0 plays at once.
            if (getPresenter().resumePosition > 0) {
                val resumeClickListener: (Boolean) -> Unit = { isResume ->
                    getPresenter().binding?.playVideo(content, if (isResume) getPresenter().resumePosition else 0)
                    Analytics.playbackTracker
                        .sendAction(if(isResume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart)
                }
                // Nothing is shown if attach has not stored a binding yet.
                getPresenter().binding?.let { view ->
                    view.navigator?.showDialog(
                        DialogPresets.resumeDialog(view.navigator!!)
                            .setPositiveText(view.activity?.resources?.getString(AppResources.StringRes.resume_confirm))
                            .apply { positiveButtonAction = { resumeClickListener(true) } }
                            .setNegativeText(view.activity?.resources?.getString(AppResources.StringRes.resume_cancel))
                            .apply { negativeButtonAction = { resumeClickListener(false) } })
                }

            } else {
                getPresenter().binding?.playVideo(content)
            }
        }
    }

    fun playVideo(content: Video, position: Long = 0) {
        when (content) {
            is Episode2 -> {
                // For an Episode2 in season 2 titled Pilot, the appended path is "/Season
                // 2/Pilot/play"; shows without seasons get "/Pilot/play".
                val path = if (series.hasSeasons()) {
                    "/Season ${content.season?.seasonNumber}/${content.title}/play"
                } else {
                    "/${content.title}/play"
                }
                Analytics.navigationTracker.user = content
                Analytics.navigationTracker.appendPath(path).track()
                router?.noAnimationTransition()?.d(VideoPlayerScreen(content, position))
            }
            is Episode -> {
                // Plain Episode takes its season number from playlistRef rather than from a season
                // field.
                val path = if (series.hasSeasons()) {
                    "/Season ${content.playlistRef?.seasonNumber}/${content.title}/play"
                } else {
                    "/${content.title}/play"
                }
                Analytics.navigationTracker.user = content
                Analytics.navigationTracker.appendPath(path).track()
                router?.noAnimationTransition()?.d(VideoPlayerScreen(content, position))
            }
        }

    }

    /**
     * The index is a season index; after SeasonHelper runs, playEpisode selects that season and
     * loads its episodes if needed.
     */
    override fun onSeasonSelected(index: Int, seasonName: String) {
        SeasonHelper.showSeason(index, seasonName)

        playEpisode(index)
    }

    /**
     * index is the episode position inside season selectedSeason; for shows with only media, index
     * goes straight into the media list and selectedSeason is ignored.
     */
    override fun onRangeSelected(index: Int, selectedSeason: Int) {
        if (series.hasSeasons()) {
            series.seasons[selectedSeason]?.episodes?.get(index)?.let(this::onContentSelected)
        } else if (series.hasOnlyMedia()) {
            this.onContentSelected(series.media[index])
        }
    }

    /**
     * Despite its name this plays nothing: it records the selected season and either refreshes the
     * list right away or first loads the episodes. A loading dialog stays up while they load and
     * is cleared in the callback before any error is handled.
     */
    fun playEpisode(seasonIndex: Int) {
        selectedPosition = seasonIndex
        if (series.seasons[seasonIndex]?.hasEpisodes == true) {
            springboardView?.adapter?.notifyDataSetChanged()
        } else {
            navigator?.loadingDialogShown = true
            getInteractor().loadEpisode(seasonIndex, series) { error, season ->
                navigator?.loadingDialogShown = false
                if (error != null) { showError() }
                else { springboardView?.adapter?.notifyDataSetChanged() }
            }
        }
    }

    /**
     * With a connection it shows the content error dialog, whose OK button removes the overlay.
     * Without one it shows the network error dialog, which removes the overlay when it is
     * dismissed.
     */
    fun showError() {
        if (activity?.checkNetworkConnection() == true) {
            navigator?.showDialog(
                DialogPresets.contentErrorDialog(activity)
                    .setPositiveText(activity?.resources?.getString(AppResources.StringRes.error_ok))
                    .apply { positiveButtonAction = { renderLayout(container) } })
        } else {
            navigator?.showDialog(
                DialogPresets.networkErrorDialog(activity)
                    .setPositiveText(activity?.resources?.getString(AppResources.StringRes.error_ok))
                    .apply { dismissAction = { renderLayout(container) } })
        }
    }
}
