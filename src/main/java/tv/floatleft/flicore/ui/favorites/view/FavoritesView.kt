/*
 * FavoritesPresenter calls showFavorites when loading completes, and onItemRemoved with the index
 * the removed video had.
 */
package tv.floatleft.flicore.ui.favorites.view

import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.favorites.presenter.FavoritesPresenterContract
import tv.floatleft.flicore.ui.mvp2.PresentableView

interface FavoritesView : PresentableView<FavoritesPresenterContract> {

    fun showFavorites(favorites: List<Video>)

    fun onItemRemoved(position: Int)

}
