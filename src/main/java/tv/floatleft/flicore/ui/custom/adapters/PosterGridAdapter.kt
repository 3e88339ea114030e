/*
 * Shows a category's content as a grid of poster cells, binding shows and videos differently and
 * passing clicks and focus to a SelectionListener. Cells are sized by GridSpacingDecoration, which
 * the adapter installs on the RecyclerView it attaches to. The decoration reads the span count
 * from that view's GridLayoutManager and uses the screen width. Gaining focus reveals and selects
 * a cell's title and plays a scale animation, and losing focus reverses both.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.ion.Ion
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.info.progressWidth
import tv.floatleft.flicore.ui.custom.SelectionListener
import tv.floatleft.flicore.vast.inflateView

class PosterGridAdapter(
        private val category: Category,
        private val delegate: SelectionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Click handlers are set on every bind, so a recycled view calls back with the item last bound
     * to it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val gridHolder = holder as GridViewHolder
        val item = category.content[position]
        if (item is Show) {
            GridViewHolder.bindSeries(gridHolder.itemView, item)
            gridHolder.itemView.setOnClickListener { delegate.onSeriesSelected(item) }
        } else if (item is Video) {
            GridViewHolder.bindContent(gridHolder.itemView, item)
            gridHolder.itemView.setOnClickListener { delegate.onContentSelected(item) }
        }
        gridHolder.itemView.apply {
            // Titles stay invisible until the cell gains focus. The handler then reports the
            // holder's current adapter position rather than the position captured at bind time.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    findViewById<TextView>(R.id.title).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.title).setSelected(true)
                    val animation = AnimationUtils.loadAnimation(v.context, R.anim.scale_out)
                    this.startAnimation(animation)
                    delegate.onFocus(gridHolder.adapterPosition)
                } else {
                    findViewById<TextView>(R.id.title).apply {
                        visibility = View.INVISIBLE
                    }
                    findViewById<TextView>(R.id.title).setSelected(false)
                    val animation = AnimationUtils.loadAnimation(v.context, R.anim.scale_in)
                    this.startAnimation(animation)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = parent.inflateView(R.layout.grid_item, false)
        return GridViewHolder(view)
    }

    override fun getItemCount(): Int {
        return category.content.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val recycler = recyclerView

        val gridSpacingDecoration: RecyclerView.ItemDecoration
        // The decoration is added only when the RecyclerView has none, so attaching again does not
        // stack spacing, but a view that already has some other decoration gets no grid spacing.
        if (recycler.itemDecorationCount == 0) {
            val spacingInPixels = recycler.resources.getDimensionPixelOffset(R.dimen.row_left_offset)
            gridSpacingDecoration = GridSpacingDecoration(spacingInPixels)
            recycler.addItemDecoration(gridSpacingDecoration)
        }
    }

    class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        // Sizes each cell so that the span count fills the screen width with even spacing
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // Requires a GridLayoutManager; the cast throws for any other layout manager.
            val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
            val resources = parent.resources
            val screenWidth = resources.displayMetrics.widthPixels
            // Two spacings are held back for the outer edges, and each cell gives up one spacing
            // for its right offset. With a 1920-pixel screen, spacing 40 and 4 spans, width is
            // (1920 - 80) / 4 - 40 = 420.
            val width = (screenWidth - spacing * 2) / spanCount - spacing
            val ratio = TypedValue()
            // The ratio resource is read as a float, so a ratio of 1.5 gives a 420-pixel cell a
            // height of 630.
            parent.resources.getValue(R.dimen.grid_cell_ratio, ratio, true)
            val height = (width * ratio.float).toInt()

            // Layout params are changed in place while offsets are computed, so the new size
            // applies to the cell and its thumbnail container.
            view.layoutParams?.width = width
            view.layoutParams?.height = height
            val thumbnailContainer = view.findViewById<FrameLayout>(R.id.thumbnail_container)
            thumbnailContainer?.layoutParams?.height = height
            // Only the right side gets an offset, which is the spacing already subtracted from
            // each cell's width.
            outRect.right = spacing
        }
    }

    class GridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {

            fun bindContent(view: View, video: Video) {
                Ion.with(view.findViewById<ImageView>(R.id.thumbnail)).load(video.cellThumbnail)
                view.findViewById<TextView>(R.id.title).text = video.title
                val progressBar = view.findViewById<View>(R.id.progressBar)
                progressBar.layoutParams.width = progressWidth(view, video)
                // Premium items show the lock; otherwise it is INVISIBLE and still takes up its
                // layout space.
                if (video.premium) {
                    view.findViewById<RelativeLayout>(R.id.lock).visibility = View.VISIBLE
                } else {
                    view.findViewById<RelativeLayout>(R.id.lock).visibility = View.INVISIBLE
                }
            }

            fun bindSeries(view: View, show: Show) {
                Ion.with(view.findViewById<ImageView>(R.id.thumbnail)).load(show.cellThumbnail)
                view.findViewById<TextView>(R.id.title).text = show.title
                // The gradient shows only for a non-empty title when the
                // grid_item_gradient_glue_title flag is true. The safe call skips layouts that
                // lack the gradient view.
                if (show.title != "" && view.resources.getBoolean(R.bool.grid_item_gradient_glue_title)) {
                    view.findViewById<View>(R.id.grid_thumbnail_gradient)?.visibility = View.VISIBLE
                } else {
                    view.findViewById<View>(R.id.grid_thumbnail_gradient)?.visibility = View.GONE
                }
                if (show.premium) {
                    view.findViewById<RelativeLayout>(R.id.lock).visibility = View.VISIBLE
                } else {
                    view.findViewById<RelativeLayout>(R.id.lock).visibility = View.INVISIBLE
                }
            }
        }
    }

}
