/*
 * Declares the springboard contract for a series screen: asynchronous loads of seasons, of one
 * season's episodes and of filter settings, each reporting through an error-or-result callback,
 * plus a synchronous rewrite of a deep-link playback request.
 */
package tv.floatleft.flicore.ui.springboard.series.presenter

import rx.Subscription
import tv.floatleft.flicore.data.domain.PlaybackRequest
import tv.floatleft.flicore.data.domain.Season
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.ui.springboard.screen.SpringboardScreen

interface SeriesPresenter : SpringboardScreen {
    fun loadEpisode(index: Int, series: Show, callback: (Throwable?, Season?) -> Unit): Subscription

    fun loadSeasons(series: Show, callback: (Throwable?, Show?) -> Unit): Subscription

    fun resolveDeepLink(deepLinkItem: PlaybackRequest): PlaybackRequest

    fun loadFilters(callback: (Throwable?, Map<String, String>?) -> Unit)
}
