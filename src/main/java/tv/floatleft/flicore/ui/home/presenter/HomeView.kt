/*
 * Declares the home presenter operations on top of PlaybackApi: resolving deep links, fetching and
 * paging categories, checking authentication and starting background observers. The fetch, paging
 * and authentication calls report through (error, result) callbacks.
 */
package tv.floatleft.flicore.ui.home.presenter

import rx.Subscription
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.PlaybackRequest
import tv.floatleft.flicore.ui.playback.PlaybackApi

/**
 * The reduced interface for the home presenter
 *
 */
interface HomeView : PlaybackApi {
	fun resolveDeepLink(deepLinkItem: PlaybackRequest): PlaybackRequest
	fun fetchItems(callback: (Throwable?, List<Category>?) -> Unit): Subscription?
	fun loadInitialPage(list: List<Category>?, callback: (Throwable?, Category?) -> Unit): Subscription?
	fun loadMorePages(position: Int, callback: (Throwable?, Category?) -> Unit): Subscription?
	fun checkAuthentication(callback: (Throwable?, Boolean?) -> Unit): Subscription
	fun observeUpdates()
	fun observeErrors()
}
