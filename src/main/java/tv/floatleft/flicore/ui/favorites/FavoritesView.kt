/*
 * Renders favorite videos in a vertical recycler list for the favorites presenter. showFavorites
 * builds a new FavoritesAdapter wired to the two delegates given at construction, and
 * onItemRemoved tells the current adapter a position is gone. Views are found through a lazily
 * created id-to-view cache. Its own callback methods do nothing, since clicks reach the delegates
 * through the adapter.
 */
package tv.floatleft.flicore.ui.favorites

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import java.util.HashMap
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.custom.adapters.FavoritesAdapter
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.favorites.presenter.FavoritesPresenterContract
import tv.floatleft.flicore.ui.favorites.view.FavoritesView as FavoritesViewContract
import tv.floatleft.flicore.ui.movie.view.SocialMenuDelegate

class FavoritesView(context: Context, var delegate: ContentCallbacks, var socialDelegate: SocialMenuDelegate) : RelativeLayout(context), ContentCallbacks, FavoritesViewContract, SocialMenuDelegate {

    override var presenter: FavoritesPresenterContract? = null

    /**
     * Null until the first lookup creates it.
     */
    private var viewsById: HashMap<Int, View>? = null

    init {
        View.inflate(context, AppResources.Layout.favorites_view, this)

        // The cast throws if the id is missing or not a CustomRecyclerView.
        findCachedView(AppResources.Id.favoritesList).let {
            (it as CustomRecyclerView).layoutManager = VerticalLinearLayoutManager(context)
        }
    }

    override fun showFavorites(items: List<Video>) {
        // A fresh adapter on every call replaces the old one.
        val adapter = FavoritesAdapter(items).apply {
            // These delegates, not this view's empty callbacks, receive the adapter's events.
            listener = delegate
            listener2 = socialDelegate
        }

        findCachedView(AppResources.Id.favoritesList)
                .let { it as CustomRecyclerView}.apply {
                    setAdapter(adapter)
                    adapter?.notifyDataSetChanged()
                }
    }

    override fun onItemRemoved(index: Int) {
        findCachedView(AppResources.Id.favoritesList)
                .let { it as CustomRecyclerView}.apply {
            // Only notifies, so the adapter's data must already lack that item. For example,
            // removing index 2 of 5 rows must leave the adapter reporting 4.
            adapter?.notifyItemRemoved(index)
        }
    }

    // Looks a view up by id once and keeps it for later calls
    private fun findCachedView(resId: Int): View? {
        if (viewsById == null){
            viewsById = HashMap()
        }

        // Once an id resolves to a view it is kept, so later calls skip the hierarchy search.
        return viewsById!!.getOrPut(resId){ findViewById<View>(resId) }
    }

    override fun onRefresh() {}

    override fun onItemSelected(item: Video) {}

    override fun onItemUpdated(favorite: Video) {}

    override fun onEpisodeUpdated(content: Video, position: Int) {}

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
