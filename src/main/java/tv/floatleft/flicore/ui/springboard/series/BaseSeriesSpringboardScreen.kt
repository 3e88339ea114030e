/*
 * Runs the springboard screen for one series. It builds the view, stamps the series onto the
 * analytics navigation tracker, and records a title and path that depend on whether the screen was
 * opened from a "view all" list. On resume it trims playback segments off the tracked path before
 * logging the return. Its interactor and presenter are built lazily from the screen state and
 * session user. The tracker user, selected content and resume position are cleared on unsubscribe,
 * and createView sets the user again.
 */
package tv.floatleft.flicore.ui.springboard.series

import android.content.Context
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.data.domain.Episode
import tv.floatleft.flicore.data.domain.Episode2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.iap.PaywallScreen
import tv.floatleft.flicore.ui.springboard.series.presenter.SeriesPresenter as ISeriesSpringboardInteractor
import tv.floatleft.flicore.ui.springboard.series.presenter.SeriesPresenterImpl
import tv.floatleft.flicore.ui.springboard.series.presenter2.SeriesPresenterImpl as SeriesSpringboardPresenter
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

open class BaseSeriesSpringboardScreen(private val series: Show, private val fromViewAll: Boolean = false) :
	BaseScreen<SeriesSpringboardView>() {

	companion object {
		const val TAG = "BaseSeriesSpringboardScreen"
	}

	//-- Members

	private var initialized = false

	private var selectedContent: Video? = null

	private var resumePosition = 0L

	//-- Lifecycle

	override fun createView(context: Context?): SeriesSpringboardView {
		// apply changes originScreen on the shared Show instance itself, then hands that same
		// object to the tracker as its user.
		Analytics.navigationTracker.user = series.apply {
			originScreen = "SeriesSpringboard"
		}
		// For category "Drama" and title "X", the path is "/All/Drama/Series/X" here and
		// "/Drama/Series/X" otherwise.
		if (fromViewAll) {
			Analytics.navigationTracker
				.setTitle("All - ${series.category.title} - ${series.title}")
				.setPath("/All/${series.category.title}/Series/${series.title}")
		} else {
			Analytics.navigationTracker
				.setTitle("Series - ${series.category.title} - ${series.title}")
				.setPath("/${series.category.title}/Series/${series.title}")
		}
		// This throws if context is null.
		return SeriesSpringboardView(context!!, series)
	}

	override fun onSubscribe(context: Context?) {
		super.onSubscribe(context)
		getBaseActivity()?.title = series.category.title
	}

	override fun onResume(context: Context?) {
		super.onResume(context)
		if (Analytics.navigationTracker.currentSegment().contains("play")) {
			// We're going back to the view from playback, pop the playback path segments
			// before logging the navigation back to this view
			Analytics.navigationTracker.popPath(2)
			if (Analytics.navigationTracker.currentSegment().contains("Season")) {
				// We're playing within a season, pop the season path before logging navigation
				Analytics.navigationTracker.popPath()
			}
		}
		// Tracking runs on every resume, including the first one after createView, so the initial
		// title and path get logged here.
		Analytics.navigationTracker
			.track()
	}

	override fun onUnsubscribe(context: Context?) {
		super.onUnsubscribe(context)
		Analytics.navigationTracker.user = null
		selectedContent = null
		resumePosition = 0
	}

	/**
	 * This is built on first access and then reused. It throws if the screen state, its repository
	 * or the session user is null at that moment.
	 */
	protected val seriesSpringboardInteractor: ISeriesSpringboardInteractor by lazy {
		SeriesPresenterImpl(getScreenState()?.repository!!, getSessionUser()!!)
	}

	/**
	 * Forcing the presenter also forces the interactor, and it captures whatever activity is
	 * current at first access.
	 */
	protected val seriesSpringboardPresenter by lazy {
		SeriesSpringboardPresenter(activity, series, seriesSpringboardInteractor)
	}

	//-- Springboard Listener

	fun playTrailer(content: Video, resumePosition: Long = 0) {
		// Trailers append no analytics path, so onResume pops nothing when returning from one.
		navigator?.d(VideoPlayerScreen(content, resumePosition))
	}

    /**
     * This picks the overload by runtime type. A Video that is neither kind is ignored.
     */
    fun playVideo(content: Video, resumePosition: Long = 0) {
        when (content) {
            is Episode2 -> {
                playVideo(content, resumePosition)
            }
            is Episode -> {
                playVideo(content, resumePosition)
            }
        }
    }

	fun playVideo(content: Episode, resumePosition: Long = 0) {
		// Season 2 episode "Pilot" of a seasoned series yields "/Season 2/Pilot/play". A null
		// season yields "Season null".
		val path = if (series.hasSeasons()) {
			"/Season ${content.season?.seasonNumber}/${content.title}/play"
		} else {
			"/${content.title}/play"
		}
		// The "/play" segment is appended and tracked before navigating so that onResume can
		// detect the return from playback. popPath(2) then removes the title and "play" segments,
		// and popPath removes the "Season N" segment when present.
		Analytics.navigationTracker
			.appendPath(path)
			.track()
		navigator?.d(VideoPlayerScreen(content, resumePosition))
	}

	fun login() {
		// When paywallBlocked is set, the paywall screen is chosen instead of the account screen.
		if (getAuth().paywallBlocked) {
			navigator?.d(PaywallScreen())
		} else {
			navigator?.d(AccountScreen())
		}
	}

	//-- Dialogs

	fun dismissErrorDialog() {

	}

	fun dismissResumeDialog() {

	}

}
