/*
 * Loads a movie's content and a settings map from the content repository, reporting each result
 * through a callback. The repository call is subscribed on the io scheduler and observed on the
 * Android main thread, so every callback runs on the main thread. Each request gets its own
 * private observer that keeps the latest emitted value and reports only once, either on completion
 * or on error. The resume-position repository is passed on to DefaultSpringboardScreen.
 */
package tv.floatleft.flicore.ui.springboard.movie.interactor

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.springboard.screen.DefaultSpringboardScreen

class ContentInteractor(resumePositionRepository: ResumePositionRepository?, private val contentRepository: ContentRepository)
    : DefaultSpringboardScreen(resumePositionRepository), IMovieSpringboardInteractor {

    override fun loadMovie(content: MediaItem, callback: ((Throwable?, MediaItem?) -> Unit)) {
        // The subscription is not kept, so a request cannot be cancelled and runs until the
        // repository's observable ends.
        contentRepository.fetchContent(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ContentObserver(callback))
    }

    override fun loadMetadata(callback: ((Throwable?, Map<String, String>?) -> Unit)) {
        contentRepository.fetchSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(MetadataObserver(callback))
    }

    /**
     * Under the Rx contract onCompleted and onError are exclusive, so the callback fires once,
     * with exactly one of error and item set.
     */
    private class ContentObserver(private val callback: ((Throwable?, MediaItem?) -> Unit)) : Observer<Any?> {

        private var content: MediaItem? = null

        override fun onNext(o: Any?) {
            // If several items are emitted, only the last one survives. A value of another type
            // makes the cast throw.
            content = o as MediaItem?
        }

        override fun onError(e: Throwable?) {
            callback(e, null)
        }

        override fun onCompleted() {
            // If the stream completes without emitting, this reports null for both error and item.
            callback(null, content)
        }
    }

    /**
     * Works like ContentObserver but for the settings map. It also prints errors before reporting
     * them.
     */
    private class MetadataObserver(private val callback: ((Throwable?, Map<String, String>?) -> Unit)) : Observer<Any?> {

        private var metadata: MutableMap<String, String>? = null

        @Suppress("UNCHECKED_CAST")
        override fun onNext(o: Any?) {
            metadata = o as MutableMap<String, String>?
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback(e, null)
        }

        override fun onCompleted() {
            callback(null, metadata)
        }
    }
}
