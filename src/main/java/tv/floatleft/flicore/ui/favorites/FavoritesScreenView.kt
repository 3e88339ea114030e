/*
 * Hosts the FavoritesView and serves as its content and social callback target. Only two callbacks
 * do work: onItemUpdated sends the video to the screen's removeFavorite confirmation, and
 * onEpisodeUpdated opens it through onMediaItemCellClicked. Every other callback is a no-op.
 */
package tv.floatleft.flicore.ui.favorites

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.movie.view.SocialMenuDelegate

class FavoritesScreenView(context: Context) : BaseScreenView<FavoritesScreen>(context), ContentCallbacks, SocialMenuDelegate {

    /**
     * Passes itself twice, as the ContentCallbacks and SocialMenuDelegate that FavoritesView wires
     * into each adapter it creates.
     */
    internal val favoritesView = FavoritesView(context, this, this)

    init {
        addView(favoritesView)
    }
    override fun onRefresh() {}

    override fun onItemSelected(item: Video) {}

    override fun onItemUpdated(favorite: Video) = screen.removeFavorite(favorite)

    override fun onEpisodeUpdated(content: Video, position: Int) = screen.onMediaItemCellClicked(content, position)

    override fun onOptionSelected(series: Show) {}

    override fun onRangeSelected(start: Int, end: Int) {}

    override fun onEpisodeChanged(content: Video, guideId: Int) {}

    override fun onPlaylistSelected(category: Channel2) {}

    override fun onItemSelected(viewAll: ViewAll) {}

    override fun onFolderSelected(category: Category) {}

    override fun onSubscribe() {}

    override fun onFavorites() {}

    override fun onFlagContent() {}

}
