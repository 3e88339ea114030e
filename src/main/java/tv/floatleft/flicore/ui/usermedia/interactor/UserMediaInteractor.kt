/*
 * Supplies the user-media screen's categories by fetching trending categories on the IO scheduler
 * and reporting once through a callback on the main thread. The categories field is both the base
 * presenter's items and a fallback, so a failed fetch can still succeed with categories held
 * earlier. Hiding a category goes straight to the repository.
 */
package tv.floatleft.flicore.ui.usermedia.interactor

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

class UserMediaInteractor(resumePositionRepository: ResumePositionRepository, contentRepository: ContentRepository, var categories: List<Category>?) : BasePresenter(resumePositionRepository, contentRepository, categories) {
    /**
     * Reads and writes the constructor's categories field, so the base class and this class share
     * one list.
     */
    override var items: List<Category>?
        get() = categories
        set(value) {
            categories = value
        }

    override fun fetchItems(callback: (err: Throwable?, categories: List<Category>?) -> Unit): Subscription? {
        return contentRepository.fetchTrendingCategories()?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<Category>> {
            // An error is ignored whenever a list is held, from construction or an earlier onNext.
            // For example, a screen that re-subscribes after loading gets its old categories back
            // with no error.
            override fun onError(e: Throwable?) {
                val trendingCategories = categories
                if (trendingCategories != null) {
                    callback(null, trendingCategories)
                    return
                }

                callback(e, null)
            }

            // Each emission replaces the list, so only the last one reaches the callback; a null
            // emission clears it.
            override fun onNext(t: List<Category>?) {
                categories = t
            }

            // Completing with no list held counts as empty: the repository is cleared and
            // EmptyCategoryError is reported instead of categories.
            override fun onCompleted() {

                val trendingCategories = categories
                if (trendingCategories != null) {
                    callback(null, trendingCategories)
                    return
                }
                contentRepository.clearAll()
                callback(EmptyCategoryError(), null)
            }
        })
    }

    /**
     * Returns the repository's hideCategory stream unchanged.
     */
    override fun observeCategory(category: Category): Observable<Category> {
        return contentRepository.hideCategory(category)
    }
}
