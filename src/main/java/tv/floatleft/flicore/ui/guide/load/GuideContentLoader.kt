/*
 * Fetches or refreshes a channel's playlist through the content repository, subscribing on an IO
 * thread and delivering results on the Android main thread through an (error, channel) callback
 * where only one argument is non-null. Each method returns its Subscription so the caller can
 * cancel delivery.
 */
package tv.floatleft.flicore.ui.guide.load

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.PlaybackController

class GuideContentLoader(resumePositionRepository: ResumePositionRepository, private val contentRepository: ContentRepository) : PlaybackController(resumePositionRepository), GuideLoader {
  override fun loadGuide(guide: Channel, callback: (Throwable?, Channel?) -> Unit): Subscription {
    return contentRepository.fetchPlaylist(guide)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(object : Observer<Any?> {
          // Reports the channel that was passed in, not anything fetched, and only after the
          // stream finishes.
          override fun onCompleted() {
            callback(null, guide)
          }

          override fun onError(e: Throwable) {
            callback(e, null)
          }

          override fun onNext(o: Any?) {

          }
        })
  }

  override fun loadLiveGuide(guide: Channel, callback: (Throwable?, Channel?) -> Unit): Subscription {
    return contentRepository.updatePlaylist(guide)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(object : Observer<Any?> {

          // Each emission is treated as a Channel and forwarded, so the callback may fire many
          // times; a non-Channel item throws here.
          override fun onNext(o: Any?) {
            val channel = o as Channel
            callback(null, channel)
          }

          override fun onError(e: Throwable) {
            callback(e, null)
          }

          override fun onCompleted() {
          }
        })
  }
}
