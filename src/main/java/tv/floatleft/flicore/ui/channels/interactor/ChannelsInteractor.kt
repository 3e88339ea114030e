/*
 * Loads the popular categories on an I/O thread and reports to the caller on the main thread
 * through a single callback. onNext keeps the latest list in items, and onCompleted or onError
 * then decides the outcome.
 */
package tv.floatleft.flicore.ui.channels.interactor

import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.home.presenter.BasePresenter
import tv.floatleft.flicore.ui.playback.EmptyCategoryError

class ChannelsInteractor(
        resumePositionRepository: ResumePositionRepository,
        contentRepository: ContentRepository,
        override var items: List<Category>?,
        private var category: Category?
) : BasePresenter(resumePositionRepository, contentRepository, items) {

    override fun fetchItems(callback: (error: Throwable?, items: List<Category>?) -> Unit): Subscription? {

        // If fetchPopularCategories returns null, no subscription is made, the callback never runs
        // and null is returned.
        return contentRepository.fetchPopularCategories()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<Category>> {

                    override fun onNext(items: List<Category>?) {
                        // Each emission replaces items, so only the last list emitted is passed
                        // on.
                        this@ChannelsInteractor.items = items
                    }

                    override fun onCompleted() {
                        val items = this@ChannelsInteractor.items
                        // Completing with items still null clears the repository and reports
                        // EmptyCategoryError; an empty but non-null list counts as success.
                        if (items != null) {
                            callback(null, items)
                        } else {
                            contentRepository.clearAll()
                            callback(EmptyCategoryError(), null)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        contentRepository.clearAll()
                        callback(e, null)
                    }
                })

    }

    override fun observeCategory(category: Category): Observable<Category> {
        return contentRepository.archiveCategory(category)
    }
}
