/*
 * Runs content searches for a search view. A query that passes the length check is fetched from
 * the content repository on an IO thread and handled on the main thread. onNext caches the query
 * and categories, and onCompleted hides the loading dialog, reports the search to analytics and
 * shows the cache. attachView replays that cache to a newly attached view. Starting a search
 * unsubscribes the previous one, so only one is live at a time.
 */
package tv.floatleft.flicore.ui.search.presenter

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.getSearch
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.ResumePosition
import tv.floatleft.flicore.data.domain.SearchResults
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.search.view.ISearchView

class SearchPresenter(
        private val screenView: MainActivity?,
        private val searchRepository: ContentRepository?,
        val resumeRepository: ResumePositionRepository?,
        val screen: SearchScreen
) : BasePresenter<ISearchView>(screenView!!), SearchActions {

    /**
     * True from the start of a search until it completes or fails; only this class can change it.
     */
    var loading = false
    private set

    private var lastQuery = ""

    private var searchSubscription: Subscription? = null

    var results: List<Content> = emptyList()

    /**
     * Replays cached results to a view that attaches after a search has finished, and hides the
     * loading dialog.
     */
    override fun attachView(view: ISearchView) {
        super.attachView(view)
        if (!results.isEmpty()) {
            view.showResults(lastQuery, results)
            screenView?.loadingDialogShown = false
        }
    }

    // Passes the resume position (or 0 when there is none) on to the callback.
    class SearchResultCallback(private val callback: (Any?, Long) -> Unit) : (Any?, ResumePosition?) -> Unit {
        /**
         * The key argument is ignored; the wrapped callback always receives null as its key.
         */
        override fun invoke(key: Any?, value: ResumePosition?) {
            val position = value?.position ?: 0L
            callback(null, position)
        }
    }

    override fun search(query: String) {
        // A blank query or one shorter than the configured minimum clears the list instead of
        // searching; with a minimum of 3, "ab" clears and "abc" searches.
        if (query.isNotBlank() && query.isNotEmpty() && query.length >= getSearch().minimumQueryLength) {
            loadResults(query)
        } else {
            screenView?.runOnUiThread(object : Runnable {
                override fun run() {
                    lastQuery = ""
                    view?.clearResults()
                }
            })
        }
    }

    override fun searchDefault() {
        // Uses the configured forced query, or an empty one, and skips the minimum-length check
        // that search applies.
        loadResults(getSearch().forcedQuery ?: "")
    }

    private fun loadResults(query: String) {
        screenView?.loadingDialogShown = true
        loading = true

        // Dropping the previous subscription keeps a slower earlier search from overwriting this
        // one's results.
        searchSubscription?.unsubscribe()
        searchSubscription = searchRepository
                ?.searchCategories(query)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<Category>> {
                    // On failure the previous query and results stay cached and the view is not
                    // updated.
                    override fun onError(e: Throwable?) {
                        loading = false
                        screenView?.loadingDialogShown = false
                    }

                    override fun onCompleted() {
                        loading = false
                        screenView?.loadingDialogShown = false

                        Analytics.navigationTracker.user = SearchResults(lastQuery, results)
                        Analytics.navigationTracker.setPath("/Search").setTitle("Search - " + lastQuery).track()

                        view?.showResults(lastQuery, results)
                    }

                    override fun onNext(searchResults: List<Category>) {
                        // Each emission replaces the cache; onCompleted then shows whatever
                        // arrived last.
                        lastQuery = query
                        results = searchResults
                    }
                })
    }

    class ErrorPrintingObserverAlt : Observer<Any> {
        /**
         * Prints the error's stack trace and ignores values and completion.
         */
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
        }

        override fun onCompleted() {}

        override fun onNext(`object`: Any?) {}
    }

    class ErrorPrintingObserver : Observer<Any> {
        override fun onError(e: Throwable?) {
            e?.printStackTrace()
        }

        override fun onCompleted() {}

        override fun onNext(`object`: Any?) {}
    }
}
