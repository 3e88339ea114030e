/*
 * Loads guide data from a ContentRepository and delivers it through GuideDataSource callbacks.
 * Playback behaviour is inherited from PlaybackController. Each load runs on the io scheduler and
 * calls back on the Android main thread. Each load returns its Subscription; unsubscribing it
 * stops any later callbacks.
 */
package tv.floatleft.flicore.ui.simpleGuide.data

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.PlaybackController

class DefaultGuideDataSource(
    resumePositionRepository: ResumePositionRepository,
    private val contentRepository: ContentRepository
): PlaybackController(resumePositionRepository), GuideDataSource
{
    override fun loadGuide(guide: Channel2, itemId: String?, callback: (Throwable?, Channel2?) -> Unit): Subscription
    {
        // Items are cleared right away on the caller's thread, before subscribing, so the guide
        // reads as empty until the fetch ends.
        guide.items.clear()
        return contentRepository
                .fetchPlaylistFor(guide, itemId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    // On error the data argument is always null.
                    override fun onError(e: Throwable?) {
                        callback(e, null)
                    }

                    override fun onCompleted() {
                        // Emitted values are ignored: the result is the same guide instance that
                        // was passed in, handed back once the stream completes.
                        callback(null, guide)
                    }

                    override fun onNext(mediaListItems: Any?) {
                    }
                })
    }

    override fun loadMenuOptions(callback: (Throwable?, List<String>?) -> Unit): Subscription
    {
        val subscription = contentRepository.fetchContentIds()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onNext(t: Any?) {
                        // The callback fires once per emission. Because of type erasure, the cast
                        // checks only that the value is a List or null, not its element types.
                        callback(null, t as List<String>?)
                    }

                    override fun onError(e: Throwable?) {
                        callback(e, null)
                    }

                    // Completion sends nothing, so a stream that completes without emitting never
                    // calls the callback.
                    override fun onCompleted() {

                    }
                })

        return subscription
    }

    override fun loadOtherOptions(callback: (Throwable?, Map<String, String>?) -> Unit): Subscription {
        val subscription = contentRepository.fetchSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onNext(t: Any?) {
                        // As with the menu options, the cast checks only that the value is a Map
                        // or null.
                        callback(null, t as Map<String, String>?)
                    }

                    override fun onError(e: Throwable?) {
                        callback(e, null)
                    }

                    override fun onCompleted() {

                    }
                })

        return subscription
    }

}
