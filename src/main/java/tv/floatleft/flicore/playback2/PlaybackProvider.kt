/*
 * Declares RxJava Observable streams of videos (all episodes, next, last) and boolean states
 * (favorite, watched, downloaded, watchlist) for implementers to supply.
 */
package tv.floatleft.flicore.playback2

import rx.Observable

import tv.floatleft.flicore.data.domain.Video

interface PlaybackProvider {

    fun watchEpisodes(): Observable<Video>

    fun watchNextEpisode(): Observable<Video>

    fun watchLastEpisode(): Observable<Video>

    fun isFavorite(): Observable<Boolean>

    fun isWatched(): Observable<Boolean>

    fun isDownloaded(): Observable<Boolean>

    fun isInWatchlist(): Observable<Boolean>
}
