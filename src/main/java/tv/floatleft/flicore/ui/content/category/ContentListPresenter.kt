/*
 * Fetches the latest categories from the repository and hands them to a callback, either as a list
 * or as an error. The work runs on the io scheduler and results arrive on the Android main thread,
 * so the callback and the categories field are used there. Each emission replaces the stored list,
 * and only completion or an error reports anything. Each failure path clears the repository first.
 */
package tv.floatleft.flicore.ui.content.category

import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.EmptyCategoryError
import tv.floatleft.flicore.ui.home.presenter.BasePresenter

class ContentListPresenter(
        resumePositionRepository: ResumePositionRepository,
        contentRepository: ContentRepository,
        private var categories: List<Category>?
) : BasePresenter(resumePositionRepository, contentRepository, categories) {

    private val repository: ContentRepository = contentRepository

    /**
     * Backed by the same categories field that fetchItems fills, so a list set here is what
     * onCompleted reports if no emission replaces it.
     */
    override var items: List<Category>?
        get() = categories
        set(value) {
            categories = value
        }

    override fun fetchItems(callback: (Throwable?, List<Category>?) -> Unit): Subscription? {
        // If fetchLatestCategories returns null, the whole chain yields null and the callback is
        // never called.
        return repository
                .fetchLatestCategories()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<Category>> {
                    override fun onNext(value: List<Category>) {
                        categories = value
                    }

                    override fun onCompleted() {
                        val current = categories
                        if (current != null) {
                            callback.invoke(null, current)
                        } else {
                            // Nothing was loaded: reset the repository and report an empty result
                            repository.clearAll()
                            callback.invoke(EmptyCategoryError(), null)
                        }
                    }

                    override fun onError(e: Throwable) {
                        repository.clearAll()
                        callback.invoke(e, null)
                    }
                })
    }

    override fun observeCategory(category: Category): Observable<Category> {
        return repository.loadCategory(category)
    }
}
