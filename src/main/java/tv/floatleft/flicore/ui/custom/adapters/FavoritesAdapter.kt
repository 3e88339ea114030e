/*
 * Adapter for favorites rows that builds every holder from the favorites_item layout and adds an
 * unfavorite action to each bound item.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.movie.view.SocialMenuDelegate
import tv.floatleft.flicore.vast.inflateView

class FavoritesAdapter(items: List<Content>) : ItemAdapter(items, R.layout.favorites_item) {

    /**
     * Receives unfavorite clicks; while it is null the action does nothing.
     */
    var listener2: SocialMenuDelegate? = null

    override fun createViewHolder(parent: ViewGroup): ItemHolder {
        return createViewHolder2(parent)
    }

    /**
     * Both creation paths share one factory, so the view type is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return createViewHolder2(parent)
    }

    private fun createViewHolder2(parent: ViewGroup): FavoriteViewHolder {
        val view = parent.inflateView(layoutRes, false)
        return FavoriteViewHolder(view)
    }

    inner class FavoriteViewHolder(view: View) : ItemHolder(view) {
        override fun bind(item: Content, position: Int) {
            super.bind(item, position)
            itemView.findViewById<ImageView>(R.id.unfavorite_action).setOnClickListener {
                // Items must be Video here, because the cast throws for any other Content.
                listener2?.onItemUpdated(item as Video)
            }
        }
    }
}
