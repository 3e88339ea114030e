package tv.floatleft.flicore.ui.home.presenter

import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.EmptyCategoryError

/**
 * Home presenter that keeps its own item list and loads it from its own category source
 *
 */
class CategoryPresenter(
        resumePositionRepository: ResumePositionRepository,
        contentRepository: ContentRepository,
        override var items: List<Category>?,
        private val category: Category?) : BasePresenter(resumePositionRepository, contentRepository, items) {

	/**
	 * Pages here fill each category with the channel's series (fetchChannelSeries) instead of
	 * the base class's saveCategory.
	 */
	override fun observeCategory(category: Category): Observable<Category> = contentRepository.fetchChannelSeries(category)

	override fun fetchItems(callback: (Throwable?, List<Category>?) -> Unit): Subscription? =
			contentRepository.fetchRecentCategories()?.observeOn(AndroidSchedulers.mainThread())
					?.subscribeOn(Schedulers.io())
					?.subscribe(object : Observer<List<Category>> {
						override fun onCompleted() {
							// items is this class's overriding property, which the base
							// loadMorePages also reads, so the fetched list drives later paging.
							// Completion without an emission keeps any earlier list.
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

						override fun onNext(t: List<Category>) {
							items = t
						}
					})
}
