/*
 * Loads series data for the springboard by pairing each ContentRepository stream with an Observer
 * that reports through an (error, result) callback. Each stream is subscribed on the IO scheduler
 * and observed on the Android main thread, so the callbacks run on the UI thread. Season loading
 * has two stages. SeasonsLoadObserver stores the fetched seasons on the passed Show, and if there
 * are none it starts a second fetch of the series' own items, which SeasonMediaObserver handles.
 * Results are written into the passed Show or Season objects instead of being returned as new
 * ones.
 */
package tv.floatleft.flicore.ui.springboard.series.presenter

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Episode2
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.PlaybackRequest
import tv.floatleft.flicore.data.domain.Season
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.tracking.model.SeriesError
import tv.floatleft.flicore.ui.playback.NoSeasonEpisodesError
import tv.floatleft.flicore.ui.playback.NoSeriesContentError
import tv.floatleft.flicore.ui.springboard.screen.DefaultSpringboardScreen

class SeriesPresenterImpl(resumePositionRepository: ResumePositionRepository?, private val contentRepository: ContentRepository) : DefaultSpringboardScreen(resumePositionRepository), SeriesPresenter {

    /**
     * The returned Subscription lets the caller cancel the seasons fetch. The fallback media fetch
     * started from SeasonsLoadObserver is subscribed separately and is not tied to this
     * Subscription.
     */
    override fun loadSeasons(series: Show, callback: (Throwable?, Show?) -> Unit): Subscription {
        return contentRepository.fetchSeriesSeasons(series)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(SeasonsLoadObserver(series, callback))
    }

    override fun loadEpisode(index: Int, series: Show, callback: (Throwable?, Season?) -> Unit): Subscription {
        val season = series.getSeason(index)
        val seasonId = (season?.contentId ?: "")
        // The index must name an existing season. When getSeason returns null, the !! throws a
        // NullPointerException synchronously, before any request is made, so the empty-id default
        // is never sent.
        return contentRepository.fetchSeasonItems(seasonId, season!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(EpisodesObserver(season, callback))
    }

    /**
     * Runs synchronously on the caller's thread, unlike the other loads in this class.
     */
    override fun resolveDeepLink(deepLinkItem: PlaybackRequest): PlaybackRequest {
        return contentRepository.applyFilter(deepLinkItem)

    }

    override fun loadFilters(callback: (Throwable?, Map<String, String>?) -> Unit) {
        contentRepository.fetchSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(SeasonsObserver(callback))
    }

    /**
     * Reports on the Season it was given. onCompleted checks hasEpisodes on that season and passes
     * NoSeasonEpisodesError when it has none.
     */
    class EpisodesObserver(private val season: Season, private val callback: (Throwable?, Season?) -> Unit) : Observer<Any> {
        override fun onNext(o: Any) {
            @Suppress("UNCHECKED_CAST")
            val episodes = (o as List<*>)
        }

        override fun onCompleted() {
            if (!season.hasEpisodes) {
                callback.invoke(NoSeasonEpisodesError(season), null)
            } else {
                callback.invoke(null, season)
            }
        }

        override fun onError(e: Throwable) {
            callback.invoke(e, null)
        }
    }

    /**
     * Keeps the last emitted settings map and hands it over on completion, so a stream that
     * completes without emitting anything yields (null, null).
     */
    class SeasonsObserver internal constructor(private val callback: (Throwable?, Map<String, String>?) -> Unit) : Observer<Any> {
        private var result: Map<String, String>? = null

        override fun onNext(o: Any) {
            @Suppress("UNCHECKED_CAST")
            result = o as Map<String, String>?
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback.invoke(e, null)
        }

        override fun onCompleted() {
            callback.invoke(null, result)
        }

    }

    class SeasonMediaObserver(private val series: Show, private val callback: (Throwable?, Show?) -> Unit) : Observer<Any> {

        override fun onNext(o: Any) {
            @Suppress("UNCHECKED_CAST")
            val list = o as List<Content>
            series.media = list as List<Episode2>
        }

        override fun onCompleted() {
            // Success requires hasOnlyMedia on the series after the cast item list has been
            // stored. Otherwise the caller receives NoSeriesContentError first, and the failure is
            // then tracked with the series title and id.
            if (series.hasOnlyMedia()) {
                callback.invoke(null, series)
            } else {
                callback.invoke(NoSeriesContentError(series), null)
                Analytics.errorTracker.trackError(SeriesError.SERIES_SEASONS_NOT_AVAILABLE, series.title, series.contentId)
            }
        }

        override fun onError(e: Throwable) {
            callback.invoke(e, null)
        }
    }

    /**
     * Inner rather than nested because the fallback fetch needs the outer contentRepository.
     */
    inner class SeasonsLoadObserver internal constructor(private val series: Show, private val callback: (Throwable?, Show?) -> Unit) : Observer<Any> {

        override fun onNext(o: Any) {
            @Suppress("UNCHECKED_CAST")
            val map = o as Map<Int, Season>
            series.seasons = map
        }

        override fun onCompleted() {
            // With seasons present the callback gets the passed-in series, which now holds them.
            if (series.hasSeasons()) {
                callback.invoke(null, series)
            } else {
                // No seasons: fall back to the series' own media
                val mediaCallback: (Throwable?, Show?) -> Unit = { e, show ->
                    when (e) {
                        null -> callback.invoke(null, show)
                        else -> callback.invoke(e, null)
                    }
                }
                contentRepository.fetchSeriesItems(series)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(SeasonMediaObserver(series, mediaCallback))
            }
        }

        override fun onError(e: Throwable) {
            callback.invoke(e, null)
        }
    }
}
