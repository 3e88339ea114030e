/*
 * Loads a category through the content repository on an IO thread and reports the result on the
 * Android main thread through one callback. onNext stores each emitted category in a field, and
 * onCompleted decides the result from the last one stored. The callback therefore runs once, after
 * either an error or completion.
 */
package tv.floatleft.flicore.ui.viewall.interactor

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.NoCategoryContentError
import tv.floatleft.flicore.ui.playback.PlaybackController

class ViewAllInteractorImpl(resumePositionRepository: ResumePositionRepository, private val contentRepository: ContentRepository) : PlaybackController(resumePositionRepository), ViewAllInteractor {

    /**
     * Holds the last category from onNext and is read on completion. It is cleared at the
     * start of each loadCategory call.
     */
    private var loadedCategory: Category? = null

    override fun loadCategory(category: Category, callback: (Throwable?, Category?) -> Unit): Subscription? {
        loadedCategory = null
        // If saveCategory returns null, nothing is subscribed, the callback never runs and null is
        // returned.
        return contentRepository.saveCategory(category)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<Category> {
                    override fun onError(e: Throwable) {
                        callback(e, null)
                    }

                    override fun onCompleted() {
                        // A completed load whose content is empty becomes a
                        // NoCategoryContentError. If onNext never ran, loadedCategory is null and
                        // the callback receives two nulls.
                        loadedCategory?.let {
                            if (it.content.isEmpty()) {
                                callback(NoCategoryContentError(), null)
                                return
                            }
                        }
                        callback(null, loadedCategory)
                    }

                    override fun onNext(category: Category) {
                        loadedCategory = category
                    }

                })
    }


}
