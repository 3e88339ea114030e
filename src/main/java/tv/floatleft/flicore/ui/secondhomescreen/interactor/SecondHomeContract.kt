/*
 * Declares what a second home screen needs on top of PlaybackApi: authenticating, loading a
 * category list and then pages of categories, resolving deep links, loading filtered menu options
 * and starting background refreshes. Results come back through (error, value) callbacks, and a
 * Subscription is returned where the caller may cancel.
 */
package tv.floatleft.flicore.ui.secondhomescreen.interactor

import rx.Subscription
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.PlaybackRequest
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.playback.PlaybackApi

interface SecondHomeContract : PlaybackApi {
    fun authenticate(callback: (Throwable?, Boolean?) -> Unit): Subscription

    fun loadCategoryList(file: String?, callback: (Throwable?, List<Category>?) -> Unit): Subscription?

    fun loadCategories(
        categoryList: List<Category>?,
        callback: (Throwable?, Category?) -> Unit
    ): Subscription?

    fun resolveDeepLink(deepLinkItem: PlaybackRequest): PlaybackRequest?

    fun refresh()

    /**
     * index is the first position of the page to load.
     */
    fun loadCategoryPage(index: Int, callback: (Throwable?, Category?) -> Unit): Subscription?

    fun loadFilteredOptions(
        request: Video?,
        options: ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>,
        callback: (ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>?) -> Unit
    )

    fun syncContent()
}
