/*
 * Drives the series springboard: it shows the series header, applies a channel color filter, and
 * turns an episode or video pick into playback. A picked episode is recorded through the
 * interactor, which also reads back saved series progress. The content then passes a
 * resume-position lookup and an auth check before it plays. The chosen content and its resume
 * position are kept as shared state so the resume dialog callbacks can reuse them. Dialogs, login
 * and playback all go through the attached screen and are skipped while none is attached.
 */
package tv.floatleft.flicore.ui.springboard.series.presenter2

import android.content.Context
import android.graphics.Color

import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.data.domain.Episode2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.showDialog
import tv.floatleft.flicore.ui.dialogs.showResumeConfirmDialog
import tv.floatleft.flicore.ui.info.formatSubtitle
import tv.floatleft.flicore.ui.mvp.Attachable
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets.contentErrorDialog
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.presenter.SeriesPresenter as SeriesSpringboardInteractor
import tv.floatleft.flicore.ui.springboard.series.view.SeriesView

class SeriesPresenterImpl(
        ctx: Context,
        private val series: Show,
        private val seriesSpringboardInteractor: SeriesSpringboardInteractor
) : BasePresenter<SeriesView>(ctx), Attachable<SeriesSpringboardScreen?>, SeriesPresenter {
    /**
     * Set by attach; every use is null-safe, so with no screen attached the dialog, login and
     * playback steps do nothing.
     */
    private var screen: SeriesSpringboardScreen? = null
    /**
     * Season used when no screen reports the one on display; nothing here changes it, so it stays
     * 0.
     */
    private var initialSeason: Int = 0
    /**
     * Season key and episode index from the last progress lookup, after any season fallback.
     */
    private var seasonKey: Int? = null
    private var episodeIndex = 0
    private var resumePosition: Long = 0
    /**
     * Assigned only in the resume-position callback; playContent and the resume decision read it,
     * so they must not run before that callback.
     */
    private lateinit var selectedContent: Video


    override fun attach(screen: SeriesSpringboardScreen?) {
        this.screen = screen
    }

    override fun detach(binding: SeriesSpringboardScreen?) {
    }

    override fun onViewAttached(view: SeriesView) {
        super.onViewAttached(view)
        view.showSeries(
                series.title,
                formatSubtitle(series),
                series.description,
                series.springboardPoster
        )

        // A channelColor filter that parses as a color is stored on series.releaseYear and the
        // view is redrawn; a missing or unparsable value changes nothing.
        seriesSpringboardInteractor.loadFilters { _, filters ->
            filters?.get("channelColor")?.let { channelColor ->
                parseColorOrNull(channelColor)?.let { colorLong ->
                    series.releaseYear = colorLong
                    view.refresh()
                }
            }
        }
    }


    fun onEpisodeSelected(content: Episode2, index: Int) {
        // The season on screen, which the episode was picked from.
        val season = screen?.selectedSeasonIndex ?: initialSeason
        // Records the picked episode against the season on screen before progress is read back.
        seriesSpringboardInteractor.setCurrentEpisode(series.contentId, season, index)

        seriesSpringboardInteractor.getSeriesProgress(series.contentId) { _, progress ->
            progress?.let {
                var seasonIdx: Int? = it.seasonIdx
                val episodeIdx = it.episodeIdx

                // Saved progress that points at no existing season is replaced and written back:
                // with keys {-1, 2, 5} the pick is 2, and with {-3, -1} it is -3.
                if (series.hasSeasons() && (seasonIdx == null || !series.seasons.containsKey(seasonIdx))) {
                    val map = series.seasons
                    // Smallest non-negative season wins, otherwise fall back to the absolute minimum
                    seasonIdx = map.keys.filter { it >= 0 }.minOrNull() ?: map.keys.minOrNull() ?: 0
                    seriesSpringboardInteractor.setCurrentEpisode(series.contentId, seasonIdx, episodeIdx)
                }

                val selectedSeason = series.seasons.get(seasonIdx)
                val season = selectedSeason?.seasonNumber
                val realSeason = selectedSeason?.episodes?.get(episodeIdx)?.seasonNumber


                this.seasonKey = seasonIdx
                this.episodeIndex = episodeIdx
            }
        }


        // Playback starts here whatever the progress result is.
        onContentSelected(content)
    }


    fun onContentSelected(content: Video) {
        // The resume position is fetched first so that playContent can decide whether to offer
        // resuming.
        seriesSpringboardInteractor.getResumePosition(content) { _, resumePosition ->
            this.resumePosition = resumePosition
            this@SeriesPresenterImpl.selectedContent = content

            // For content that needs auth, logged-in users see a locked dialog for premium items
            // and get playback otherwise, while everyone else is sent to login.
            if (content.videoInfo.requiresAuth) {
                val session = screen?.getSession()
                if (session?.isLoggedIn == true) {
                    if (content.premium) {
                        screen?.let {
                            it.showDialog(
                                    contentErrorDialog(screen?.activity)
                                            .setTitle(screen?.activity?.resources?.getString(R.string.content_locked_title))
                                            .setMessage(screen?.activity?.resources?.getString(R.string.content_locked_msg))
                                            .setPositiveText(screen?.activity?.resources?.getString(R.string.error_ok))
                                            .apply {
                                                // Closing the dialog calls dismissErrorDialog on the
                                                // result of navigator.a(), but only when that result
                                                // is a SeriesSpringboardScreen.
                                                dismissAction = {
                                                    (screen?.navigator?.a() as? SeriesSpringboardScreen)?.dismissErrorDialog()
                                                }
                                            }
                            )
                        }
                    } else playContent()

                } else screen?.login()
            } else playContent()
        }
    }

    private fun playContent() {
        // A saved position above 0 asks whether to resume or restart; a position of 0 plays from
        // the start with no dialog.
        if (resumePosition > 0) screen?.showResumeConfirmDialog(this::onResumeOrRestartDecision, this::onDismiss)
        else {
            Analytics.navigationTracker.user = selectedContent
            screen?.playVideo(selectedContent)
        }
    }

    private fun onResumeOrRestartDecision(isResuming: Boolean) {
        Analytics.navigationTracker.user = selectedContent
        // Resume starts at the stored position and restart starts at 0; the chosen type is then
        // reported to playback analytics.
        screen?.playVideo(selectedContent, if (isResuming) resumePosition else 0)
        Analytics.playbackTracker.sendAction(
                if (isResuming) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart
        )
    }

    private fun onDismiss() {
        screen?.dismissResumeDialog()
    }

    companion object {
        @JvmStatic
        private fun parseColorOrNull(channelColor: String) = try {
            Color.parseColor(channelColor)
        } catch (e: Exception) {
            null
        }
    }

}
