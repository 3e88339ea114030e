/*
 * Sends a movie item through the content repository's archiveContent call and reports the item
 * that comes back through a callback on the Android main thread. The work is subscribed on the io
 * scheduler. A private observer keeps the last emitted item and reports once, when the stream
 * completes or fails. Metadata is not supported here.
 */
package tv.floatleft.flicore.ui.springboard.movie.interactor

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.springboard.screen.DefaultSpringboardScreen

class MovieSpringboardInteractor(resumePositionRepository: ResumePositionRepository, private val contentRepository: ContentRepository) : DefaultSpringboardScreen(
        resumePositionRepository), IMovieSpringboardInteractor {

    override fun loadMovie(content: MediaItem, callback: ((Throwable?, MediaItem?) -> Unit)) {
        contentRepository.archiveContent(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ContentObserver(callback))
    }

    /**
     * The callback is never invoked, so callers waiting on metadata get no answer.
     */
    override fun loadMetadata(callback: ((Throwable?, Map<String, String>?) -> Unit)) {
        // Nothing to load
    }

    private class ContentObserver(private val callback: ((Throwable?, MediaItem?) -> Unit)) : Observer<Any?> {

        private var content: MediaItem? = null

        /**
         * Only the last emitted item is kept. If nothing is emitted, completion reports null.
         */
        override fun onNext(o: Any?) {
            content = o as MediaItem?
        }

        override fun onError(e: Throwable?) {
            // The error and a null item are passed on. Under the Rx contract this excludes a later
            // completion call.
            callback(e, null)
        }

        override fun onCompleted() {
            callback(null, content)
        }
    }
}
