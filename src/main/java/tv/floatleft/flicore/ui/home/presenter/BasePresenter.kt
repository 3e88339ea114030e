/*
 * Presents home-screen categories by driving ContentRepository through RxJava: work runs on the io
 * scheduler and results reach callbacks on the Android main thread. fetchItems stores the fetched
 * category list in items. loadMorePages then pages through that list five at a time, while
 * loadInitialPage takes ten from a list passed to it. Subclasses change the data sources by
 * overriding fetchItems and observeCategory. Fetch and ping errors also clear the repository.
 */
package tv.floatleft.flicore.ui.home.presenter

import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.PlaybackRequest
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.EmptyCategoryError
import tv.floatleft.flicore.ui.playback.NoCategoryContentError
import tv.floatleft.flicore.ui.playback.PlaybackController

/**
 * A base implementation of the home presenter
 *
 */
open class BasePresenter(
		resumePositionRepository: ResumePositionRepository,
		val contentRepository: ContentRepository,
		open var items: List<Category>?) : PlaybackController(resumePositionRepository), HomeView {

	override fun resolveDeepLink(deepLinkItem: PlaybackRequest): PlaybackRequest = contentRepository.applyFilter(deepLinkItem)

	override fun loadInitialPage(list: List<Category>?, callback: (Throwable?, Category?) -> Unit): Subscription? =
			loadPageRange(0, 10, list, callback)

	/**
	 * Reads items, so fetchItems must have filled it first; otherwise the callback gets
	 * EmptyCategoryError.
	 */
	override fun loadMorePages(position: Int, callback: (Throwable?, Category?) -> Unit): Subscription? =
			loadPageRange(position, 5, items, callback)

	// Loads the categories in [position, position + callbackBuffer), clamped to the list bounds
	private fun loadPageRange(position: Int, callbackBuffer: Int, list: List<Category>?, callback: (Throwable?, Category?) -> Unit): Subscription? {
		// A null or empty list reports EmptyCategoryError at once and subscribes to nothing.
		if (list.isNullOrEmpty()) {
			callback(EmptyCategoryError(), null)
			return null
		}
		// A negative limit can only come from Int overflow, and the second case then takes the
		// rest of the list.
		val limit = position + callbackBuffer
		val newList = when {
			// With 12 categories, position 10 and buffer 5, the limit of 15 exceeds the size, so
			// the range is subList(10, 12). Position 12 gives an empty range.
			position < 0 || list.size < position -> emptyList()
			limit < 0 || list.size < limit -> list.subList(position, list.size)
			else -> list.subList(position, limit)
	}
		// Merges one observable per category in the range. PageObserver reports only once all of
		// them have completed, or on the first error.
		return Observable.merge(newList.map { observeCategory(it) })
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(PageObserver(newList, callback))
	}

	/**
	 * Called by loadPageRange for every category in the requested range.
	 */
	open fun observeCategory(category: Category): Observable<Category> = contentRepository.saveCategory(category)

	override fun observeUpdates() {
		contentRepository.fetchRawResponse().observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(UpdatesObserver())
	}

	/**
	 * If fetchFeatured returns null, nothing is subscribed and the callback never runs.
	 */
	override fun fetchItems(callback: (Throwable?, List<Category>?) -> Unit): Subscription? =
			contentRepository.fetchFeatured()?.observeOn(AndroidSchedulers.mainThread())
					?.subscribeOn(Schedulers.io())
					?.subscribe(object : Observer<List<Category>> {
						// items still null here means onNext never delivered a list.
						override fun onCompleted() {
							items?.let { callback(null, it) }
									?: run {
										contentRepository.clearAll()
										callback(EmptyCategoryError(), null)
									}
						}

						override fun onError(error: Throwable?) {
							contentRepository.clearAll()
							callback(error, null)
						}

						// Writes through the open items property, so a subclass override receives
						// the list.
						override fun onNext(t: List<Category>) {
							items = t
						}
					})

	/**
	 * A completed ping reports true. An error clears the repository and passes the error on.
	 */
	override fun checkAuthentication(callback: (Throwable?, Boolean?) -> Unit): Subscription {
		return contentRepository.ping()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(object : Observer<Any> {
					override fun onNext(any: Any) {}

					override fun onCompleted() {
						callback(null, true)
					}

					override fun onError(error: Throwable) {
						contentRepository.clearAll()
						callback(error, null)
					}
				})
	}

	/**
	 * The subscription is not kept, and errors are only printed.
	 */
	override fun observeErrors() {
		contentRepository.fetchRawPayload().observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(AlertsObserver())
	}

	class UpdatesObserver : Observer<Any> {
		override fun onCompleted() {}

		override fun onError(error: Throwable?) {
			error?.printStackTrace()
		}

		override fun onNext(any: Any) {}
	}

	/**
	 * Judges the requested categories, not the emitted items, which are ignored.
	 */
	class PageObserver(private val list: List<Category>, private val callback: (Throwable?, Category?) -> Unit) : Observer<Any> {
		override fun onCompleted() {
			// For an empty range, all() is vacuously true, so NoCategoryContentError is reported.
			if (list.all { it.content.isEmpty() }) callback(NoCategoryContentError(), null)
			else callback(null, null)
		}

		override fun onError(error: Throwable?) {
			error?.printStackTrace()
			callback(error, null)
		}

		override fun onNext(any: Any) {}
	}


	class AlertsObserver : Observer<Any> {
		override fun onCompleted() {}

		override fun onError(error: Throwable?) {
			error?.printStackTrace()
		}

		override fun onNext(any: Any) {}
	}


}
