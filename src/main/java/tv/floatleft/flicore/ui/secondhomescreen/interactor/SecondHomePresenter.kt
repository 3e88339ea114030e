/*
 * Turns ContentRepository streams into (error, value) callbacks, running each stream on the io
 * scheduler and delivering results on the Android main thread. loadCategoryList stores the fetched
 * list in the categories field that loadCategoryPage later pages through, while loadCategories
 * pages a list the caller supplies; both go through loadCategoryRange. Failures of authentication
 * or of the list load call clearAll on the repository before the error is reported.
 */
package tv.floatleft.flicore.ui.secondhomescreen.interactor

import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.PlaybackRequest
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.EmptyCategoryError
import tv.floatleft.flicore.ui.playback.NoCategoryContentError
import tv.floatleft.flicore.ui.playback.PlaybackController

class SecondHomePresenter(
    resumePositionRepository: ResumePositionRepository,
    val contentRepository: ContentRepository,
    private var categories: List<Category>?
) : PlaybackController(resumePositionRepository), SecondHomeContract {

    override fun loadFilteredOptions(
        request: Video?,
        options: ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>,
        callback: (ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>?) -> Unit
    ) {
        contentRepository.fetchConfigEntries(request, options)
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(OptionsObserver(callback, options))
    }

    private class OptionsObserver(
        private val callback: (ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>?) -> Unit,
        private val options: ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>
    ) : Observer<ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>?> {
        /**
         * A null result becomes an empty list.
         */
        override fun onNext(arrayList: ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>?) {
            callback.invoke(arrayList ?: ArrayList())
        }

        /**
         * On failure the caller's unfiltered options are handed back unchanged.
         */
        override fun onError(x: Throwable?) {
            x?.printStackTrace()
            callback.invoke(options)
        }

        /**
         * If the stream completes without emitting, the callback is never called.
         */
        override fun onCompleted() {
        }
    }

    /**
     * Emitted values are ignored. Success is reported only on completion, as (null, true), and an
     * error calls clearAll before being passed on with a null flag.
     */
    override fun authenticate(callback: (Throwable?, Boolean?) -> Unit): Subscription {
        return contentRepository.ping()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(object : Observer<Any?> {
            override fun onNext(t: Any?) {
            }

            override fun onCompleted() {
                callback.invoke(null, true)
            }

            override fun onError(e: Throwable) {
                contentRepository.clearAll()
                callback.invoke(e, null)
            }
        })
    }

    /**
     * A null file becomes an empty string. onNext only stores the list and onCompleted reports the
     * field, so a stream that completes without emitting reports whatever categories already held;
     * if that is null, the repository is cleared and EmptyCategoryError is sent.
     */
    override fun loadCategoryList(file: String?, callback: (Throwable?, List<Category>?) -> Unit): Subscription? {
        return contentRepository.fetchCategories(file ?: "")
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(object : Observer<List<Category>?> {
                override fun onNext(categoryList: List<Category>?) {
                    categories = categoryList
                }

                override fun onCompleted() {
                    val localcategories = categories
                    if (localcategories != null) {
                        callback.invoke(null, localcategories)
                    } else {
                        contentRepository.clearAll()
                        callback.invoke(EmptyCategoryError(), null)
                    }
                }

                override fun onError(e: Throwable) {
                    contentRepository.clearAll()
                    callback.invoke(e, null)
                }
            })
    }

    override fun resolveDeepLink(deepLinkItem: PlaybackRequest): PlaybackRequest? {
        return contentRepository.applyFilter(deepLinkItem)
    }

    override fun loadCategories(
        categoryList: List<Category>?,
        callback: (Throwable?, Category?) -> Unit
    ): Subscription? {
        // Loads the first ten categories; a list of four loads all four.
        return loadCategoryRange(0, 10, categoryList, callback)
    }

    override fun loadCategoryPage(index: Int, callback: (Throwable?, Category?) -> Unit): Subscription? {
        // Pages the stored field five at a time; index 10 covers positions 10 to 14.
        return loadCategoryRange(index, 5, categories, callback)
    }

    /**
     * Fire-and-forget: the subscription is dropped and errors are only printed.
     */
    override fun refresh() {
        contentRepository
            .fetchRawResponse()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ErrorLogObserver())
    }

    /**
     * Same pattern as refresh, using fetchRawPayload.
     */
    override fun syncContent() {
        contentRepository
            .fetchRawPayload()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ErrorTraceObserver())
    }

    /**
     * Ignores each emitted category. When all merged updates finish, it reports
     * NoCategoryContentError if every given category has empty content, and (null, null)
     * otherwise. An empty batch counts as all empty, because all returns true on an empty list.
     */
    private class CategoryLoadObserver(
        private val categories: List<Category>,
        private val callback: (Throwable?, Category?) -> Unit
    ) : Observer<Category> {
        override fun onNext(it: Category?) {
        }

        override fun onCompleted() {
            if (categories.all { it.content.isEmpty() }) {
                callback.invoke(NoCategoryContentError(), null)
            } else {
                callback.invoke(null, null)
            }
        }

        override fun onError(e: Throwable?) {
            e?.printStackTrace()
            callback.invoke(e, null)
        }
    }

    private class ErrorTraceObserver : Observer<Any> {
        override fun onNext(t: Any?) {}

        override fun onCompleted() {}

        override fun onError(e: Throwable?) {
            e?.let { it.printStackTrace() }
        }
    }

    private class ErrorLogObserver : Observer<Any> {
        override fun onNext(t: Any?) {}

        override fun onCompleted() {}

        override fun onError(e: Throwable?) {
            e?.let { it.printStackTrace() }
        }
    }

    /**
     * Clamps the window from start to start + count. With size 6, start 3 and count 5 give
     * beforeIndex 8, so subList(3, 6) holds three categories; start 6 gives subList(6, 6), and
     * start 7 or a negative start gives an empty list. A null or empty list reports
     * EmptyCategoryError at once and returns null.
     */
    private fun loadCategoryRange(
        start: Int,
        count: Int,
        category: List<Category>?,
        callback: (Throwable?, Category?) -> Unit
    ): Subscription? {
        if (category == null || category.isEmpty()) {
            callback.invoke(EmptyCategoryError(), null)
            return null
        }
        val beforeIndex = start + count
        val last = category.size
        val indexOne = if (start < 0 || last < start) {
            emptyList()
        } else {
            if (beforeIndex < 0 || category.size < beforeIndex) category.subList(start, category.size) else category.subList(start, beforeIndex)
        }

        // Merging runs the updateCategory streams for all categories together, so completion waits
        // for all of them and the first error ends the batch.
        return Observable.merge(indexOne.map { contentRepository.updateCategory(it) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(CategoryLoadObserver(indexOne, callback))
    }
}
