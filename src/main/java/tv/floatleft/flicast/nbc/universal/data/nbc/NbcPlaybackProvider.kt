package tv.floatleft.flicast.nbc.universal.data.nbc

import rx.Observable
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.playback2.PlaybackProvider

/**
 * The client's PlaybackProvider (FliApplication.dispatcher). NBC keeps no user lists (favourites,
 * channel subscriptions, likes, reports: NbcContentRepository answers those fetches with nothing),
 * so there is no service to send these actions to: each call completes without an item and nothing
 * is sent.
 */
class NbcPlaybackProvider : PlaybackProvider {

    override fun watchEpisodes(): Observable<Video> {
        return Observable.empty()
    }

    override fun watchNextEpisode(): Observable<Video> {
        return Observable.empty()
    }

    override fun watchLastEpisode(): Observable<Video> {
        return Observable.empty()
    }

    override fun isFavorite(): Observable<Boolean> {
        return Observable.empty()
    }

    override fun isWatched(): Observable<Boolean> {
        return Observable.empty()
    }

    override fun isDownloaded(): Observable<Boolean> {
        return Observable.empty()
    }

    override fun isInWatchlist(): Observable<Boolean> {
        return Observable.empty()
    }
}
