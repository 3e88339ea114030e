/*
 * Binds a nullable list of content items into recycler rows that show a title, details and a
 * thumbnail, and reports taps to a shared listener. Subclasses can swap the row layout through
 * layoutRes and the holder type through createViewHolder.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.koushikdutta.ion.Ion
import tv.floatleft.flicore.R.id as Id
import tv.floatleft.flicore.R.layout as Layout
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.vast.inflateView

open class ItemAdapter(private val items: List<Content>?, protected val layoutRes: Int = Layout.vertical_item) :
        RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
    /**
     * The listener is read when a tap happens, not when the row is bound, so setting it later
     * still affects rows already on screen.
     */
    var listener: ContentCallbacks? = null
    /**
     * A null list binds nothing, and getItemCount reports 0 for it.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        items?.get(position)?.let {
            holder.bind(it, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return createViewHolder(parent)
    }

    /**
     * This is the hook subclasses override to return their own holder type.
     */
    open fun createViewHolder(parent: ViewGroup): ItemHolder {
        val view = parent.inflateView(layoutRes, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    open inner class ItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * A Video tap reports the item together with its position, and a Show tap reports only the
         * item. Any other content type gets no click listener from this method.
         */
        open fun bind(item: Content, position: Int) {
            if (item is Video) {
                rootView.setOnClickListener {
                    listener?.onEpisodeUpdated(item, position)
                }
            } else if (item is Show) {
                rootView.setOnClickListener {
                    listener?.onOptionSelected(item)
                }
            }
            (rootView.findViewById<TextView>(Id.title)).text = item.title
            (rootView.findViewById<TextView>(Id.details)).text = item.formattedDetails
            // Ion loads the thumbnail asynchronously into the row's image view.
            Ion.with(rootView.findViewById<ImageView>(Id.thumbnail)).load(item.cellThumbnail)
        }
    }
}
