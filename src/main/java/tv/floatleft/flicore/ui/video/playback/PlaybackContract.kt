/*
 * Declares the playback operations a video screen asks of its presenter, on top of PlaybackApi.
 * Each result comes back through a callback taking an error and a value, where a non-null error
 * means failure; most loading methods also return an Rx Subscription, which may be null.
 */
package tv.floatleft.flicore.ui.video.playback

import rx.Subscription
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.ui.playback.PlaybackApi

interface PlaybackContract : PlaybackApi {

    fun refreshVideoInfo(media: Video, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?

    fun loadVideoInfo(media: Video, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?

    fun setCurrentMedia(media: Video?)

    fun loadContentInfo(content: Video, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?

    fun prepareStream(content: Video, callback: (Throwable?, VideoInfo?) -> Unit): Subscription?

    fun getNextMedia(callback: (Throwable?, Video?) -> Unit)

    fun setAutoPlay(autoPlay: Boolean, callback: (Throwable?, Boolean?) -> Unit)

    fun getAutoPlay(callback: (Throwable?, Boolean?) -> Unit)
}
