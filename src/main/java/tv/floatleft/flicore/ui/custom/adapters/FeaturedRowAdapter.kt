/*
 * Builds a vertical list of category rows in which each expandable category becomes a horizontally
 * paging featured carousel with position dots, and each other category becomes a titled poster
 * grid. Categories flow from FeaturedRowAdapter into RowViewHolder.bind, which hands the content
 * either to a FeaturedItemAdapter (a ContentRowAdapter) or to a PosterGridAdapter.
 * ContentRowAdapter binds each cell by content type and routes clicks to a weakly held delegate.
 * Delegates are copied into holders only when holders are created, so they must be set before the
 * list creates its views. The row heights and bottom margins must be assigned before binding, and
 * the companion's gridMode flag is shared by every instance.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.content.res.Configuration
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.ion.Ion
import kotlin.math.roundToInt
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getSnapHelper
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Episode2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.custom.SelectionListener as GridDelegate
import tv.floatleft.flicore.ui.custom.components.CustomGridRecyclerView
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks as FLIRowDelegate
import tv.floatleft.flicore.ui.info.progressWidth
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.info.LayoutSizes
import tv.floatleft.flicore.util.property.weakReference
import tv.floatleft.flicore.vast.inflateView

/**
 * Outer adapter: one item per category, and each category's position also indexes heights and
 * bottomMargins.
 */
class FeaturedRowAdapter(private val categories: List<Category>) : RecyclerView.Adapter<FeaturedRowAdapter.RowViewHolder>() {

    enum class ViewType {
        Featured,
        Content
    }

    /**
     * gridMode is read in each bind, so changing it affects only rows bound afterwards, in every
     * FeaturedRowAdapter at once.
     */
    companion object Holder {
        var gridMode = false
    }

    /**
     * Weak references keep the adapter from holding its delegates alive. Their values are copied
     * into each holder in onCreateViewHolder, so a later reassignment does not reach holders that
     * already exist.
     */
    var delegate: FLIRowDelegate? by weakReference(null)
    var gridDelegate: GridDelegate? by weakReference(null)

    /**
     * Per-position row heights and bottom margins. Positions past the end reuse the last entry, so
     * each list needs at least one entry or bind throws.
     */
    var heights: List<Int> = emptyList()
    var bottomMargins: List<Int> = emptyList()

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        holder.bind(position, categories[position])
    }

    /**
     * The Featured type inflates featured_row and links its inner carousel to the parent as its
     * verticalContainer; the parent becomes null there if it is not a CustomRecyclerView. The
     * Content type inflates the plain grid layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val holder = if (viewType == ViewType.Featured.ordinal) {
            val view = parent.inflateView(R.layout.featured_row, false)
            // The inner carousel gets its vertical container from the parent list here, once per
            // created holder.
            view.findViewById<CustomRecyclerView>(R.id.featuredRowContent).verticalContainer = parent as? CustomRecyclerView

            // On tablets in landscape the snap helper is only attached when the config enables it
            val context = parent.context
            val isTablet = DeviceInfo.isTablet(context)
            val isLandscape = isTablet && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            if( isTablet && isLandscape ) {
                val featuredRowConfig = getSnapHelper()
                if( featuredRowConfig.landscapeEnabled ) {
                    PagerSnapHelper().attachToRecyclerView(view.findViewById<CustomRecyclerView>(R.id.featuredRowContent))
                }
            }
            else {
                PagerSnapHelper().attachToRecyclerView(view.findViewById<CustomRecyclerView>(R.id.featuredRowContent))
            }
            // The pager snap helper is attached once per created view, so a recycled holder never
            // gets a second one.
            FeaturedViewHolder(view)
        }
        else {
            val view = parent.inflateView(R.layout.grid, false)
            RowViewHolder(view)
        }
        holder.delegate = delegate
        holder.gridDelegate = gridDelegate
        return holder
    }

    override fun getItemCount() = categories.size

    /**
     * The view type follows the category's expandable flag, which RowViewHolder.bind checks again
     * to choose carousel or grid setup.
     */
    override fun getItemViewType(position: Int): Int {
        return if (categories[position].expandable)
            ViewType.Featured.ordinal
        else ViewType.Content.ordinal
    }

    /**
     * Adds the focus dots under a featured carousel and sizes the row so the carousel and the dots
     * both fit.
     */
    inner class FeaturedViewHolder(private val view: View) : RowViewHolder(view) {

        override fun bind(position: Int, category: Category) {
            super.bind(position, category)
            // Dots are rebuilt on every bind; clearing them first keeps a recycled row from piling
            // up dots from earlier categories.
            this.category?.content?.let { contents ->
                view.findViewById<LinearLayout>(R.id.focusDots).removeAllViews()
                if (contents.size > 1) {
                    val screenWidth = view.resources.displayMetrics.widthPixels
                    // Dots are only shown when they all fit on the screen
                    if (view.resources.getDimensionPixelSize(R.dimen.dot_radius) * 2 * contents.size < screenWidth) {
                        view.findViewById<LinearLayout>(R.id.focusDots).visibility = View.VISIBLE
                        contents.forEachIndexed { index, _ ->
                            val dot = view.findViewById<LinearLayout>(R.id.focusDots).inflateView(R.layout.featured_dot, false)
                            // Only the first dot starts focused; the position listener set in
                            // RowViewHolder.bind moves the highlight as the carousel pages.
                            if (index == 0) {
                                dot.setBackgroundResource(R.drawable.focused_dot)
                            }
                            view.findViewById<LinearLayout>(R.id.focusDots).addView(dot)
                            val layoutParams = view.layoutParams
                            // The row grows by the dot radius plus the dot container's top and
                            // bottom margins, added to the computed item size.
                            val dotSpace = view.resources.getDimensionPixelSize(R.dimen.dot_radius) +
                                    view.resources.getDimensionPixelSize(R.dimen.dot_container_top_margin) +
                                    view.resources.getDimensionPixelSize(R.dimen.dot_container_bottom_margin)
                            layoutParams.height = LayoutSizes.computeItemSize(view.context) + dotSpace
                            view.layoutParams = layoutParams
                        }
                    } else {
                        view.findViewById<LinearLayout>(R.id.focusDots).visibility = View.GONE
                    }
                }
                // The carousel itself keeps exactly the item size, which leaves the extra row
                // height for the dots beneath it.
                val layoutParams = view.findViewById<CustomRecyclerView>(R.id.featuredRowContent).layoutParams
                layoutParams.height = LayoutSizes.computeItemSize(view.context)
                view.findViewById<CustomRecyclerView>(R.id.featuredRowContent).layoutParams = layoutParams
            }
        }
    }

    /**
     * Configures one row: it applies the position's height and margin, then sets up either the
     * featured carousel or the poster grid inside the same row view.
     */
    open inner class RowViewHolder(private val rowView: View) : RecyclerView.ViewHolder(rowView) {
        private var contents: List<Content>? = null
        var delegate: FLIRowDelegate? by weakReference(null)
        var gridDelegate: GridDelegate? by weakReference(null)
        var category: Category? = null

        open fun bind(position: Int, category: Category) {
            this.category = category
            contents = category.content
            // Example: with heights [600, 400], position 0 gets 600 and positions 1, 2 and onward
            // get 400.
            val height = if (position < heights.size) heights[position] else heights.last()
            // The params are built as a copy of the current layout params and assigned only at the
            // end, after the children are configured.
            val params = LinearLayout.LayoutParams(rowView.layoutParams)
            params.height = height
            params.bottomMargin = if (position < bottomMargins.size) bottomMargins[position] else bottomMargins.last()

            if (category.expandable) {
                rowView.findViewById<CustomRecyclerView>(R.id.featuredRowContent).layoutManager = FeaturedLayoutManager(rowView.context)
                rowView.findViewById<TextView>(R.id.featuredRowLabel).visibility = View.GONE
                // Expandable categories must have non-null content; the !! throws otherwise.
                val rowAdapter = FeaturedItemAdapter(category, category.content!!)
                rowAdapter.delegate = delegate
                rowView.findViewById<CustomRecyclerView>(R.id.featuredRowContent).adapter = rowAdapter

                // Auto scroll is turned on for every device except televisions.
                if (!DeviceInfo.isTelevision(rowView.context)) {
                    rowView.findViewById<CustomRecyclerView>(R.id.featuredRowContent).autoScrollEnabled = true
                }

                // When the carousel's position changes, the dot at that index gets focused_dot and
                // every other dot gets default_dot. Content is looked up by dot index, which lines
                // up only because one dot is inflated per content item.
                rowView.findViewById<CustomRecyclerView>(R.id.featuredRowContent).positionChangeListener = object : CustomRecyclerView.OnPositionChangeListener {
                    override fun onPositionChanged(position: Int) {
                        for (index in 0..rowView.findViewById<LinearLayout>(R.id.focusDots).childCount - 1) {
                            val dot = rowView.findViewById<LinearLayout>(R.id.focusDots).getChildAt(index)
                            Ion.with(rowView.context.applicationContext).load(category.content!![index].featuredCellThumbnail).asBitmap()
                            if (index == position) {
                                dot?.setBackgroundResource(R.drawable.focused_dot)
                            } else {
                                dot?.setBackgroundResource(R.drawable.default_dot)
                            }
                        }
                    }
                }
                rowView.findViewById<TextView>(R.id.featuredRowLabel).text = category.title
            } else {
                // Grid mode uses the secondGridColumns resource, otherwise the columns resource.
                // Both fall back to 2 when resources are null, and the same value goes to the
                // view's columns and to the layout manager's span count.
                if (gridMode) {
                    rowView.findViewById<CustomGridRecyclerView>(R.id.gridContent).columns = rowView.context.resources?.getInteger(R.integer.secondGridColumns) ?: 2
                    rowView.findViewById<CustomGridRecyclerView>(R.id.gridContent).layoutManager = GridLayoutManager(rowView.context, rowView.context.resources?.getInteger(R.integer.secondGridColumns) ?: 2, GridLayoutManager.VERTICAL, false)
                } else {
                    rowView.findViewById<CustomGridRecyclerView>(R.id.gridContent).columns = rowView.context.resources?.getInteger(R.integer.columns) ?: 2
                    rowView.findViewById<CustomGridRecyclerView>(R.id.gridContent).layoutManager = GridLayoutManager(rowView.context, rowView.context.resources?.getInteger(R.integer.columns) ?: 2, GridLayoutManager.VERTICAL, false)
                }
                rowView.findViewById<TextView>(R.id.gridLabel).visibility = View.VISIBLE
                // A grid adapter is created only when a gridDelegate is present; without one the
                // grid's adapter is not replaced.
                gridDelegate?.let {
                    rowView.findViewById<CustomGridRecyclerView>(R.id.gridContent).adapter = PosterGridAdapter(category, it)
                }
                rowView.findViewById<TextView>(R.id.gridLabel).text = category.title
            }
            rowView.layoutParams = params
        }
    }

    /**
     * Adapter for one horizontal row of content cells. The subclass supplies the item layout, and
     * bind branches on the concrete content type to fill the cell and to choose which delegate
     * callback a click triggers.
     */
    open class ContentRowAdapter(private val category: Category?,
                                 private val layoutId: Int,
                                 contents: List<Content>) : RecyclerView.Adapter<ContentRowAdapter.ItemViewHolder>() {
        protected val useThumbnail = true
        private val contents: List<Content> = contents
        private var expanded = false

        var delegate: FLIRowDelegate? by weakReference(null)

        /**
         * Each bind starts by resetting the cell, because recycled holders may carry state from
         * another content type, such as a ViewAll cell's hidden thumbnail and title.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val hld = holder
            val content = contents[position]
            val rowView = hld.rowView
            hld.reset(rowView)

            val context = rowView.context
            // Only Show, ViewAll, Channel2 and Video are matched; any other content type keeps the
            // reset state.
            when (content) {
                is Show -> {
                    rowView.contentDescription = context.resources.getString(R.string.series_accessibility) + " " + content.title

                    hld.bindThumbnail(rowView, content)

                    rowView.findViewById<TextView>(R.id.title).text = content.title
                    rowView.findViewById<TextView>(R.id.subtitle)?.setText(content.subtitle)

                    // The integer resource is passed straight in as a View visibility value, so
                    // each layout variant picks whether the gradient shows for featured or series
                    // rows.
                    if (content.category.expandable) {
                        rowView.findViewById<View>(R.id.thumbnailGradient)?.setVisibility(rowView.resources.getInteger(R.integer.featured_row_item_gradient_visibility))
                    } else {
                        rowView.findViewById<View>(R.id.thumbnailGradient)?.setVisibility(rowView.resources.getInteger(R.integer.series_row_item_gradient_visibility))
                    }

                    // INVISIBLE rather than GONE keeps the lock's space in the layout.
                    if (content.premium) {
                        rowView.findViewById<RelativeLayout>(R.id.lock).visibility = View.VISIBLE
                    } else {
                        rowView.findViewById<RelativeLayout>(R.id.lock).visibility = View.INVISIBLE
                    }

                    rowView.setOnClickListener { v -> hld.delegate?.onOptionSelected(content) }
                }
                is ViewAll -> {
                    // A ViewAll cell shows its own container on a transparent background and hides
                    // the thumbnail and title.
                    rowView.contentDescription = context.resources.getString(R.string.view_all_accessibility) + " " + content.title

                    rowView.findViewById<FrameLayout>(R.id.thumbnail_container)?.setBackgroundColor(rowView.resources.getColor(android.R.color.transparent))
                    rowView.findViewById<FrameLayout>(R.id.view_all_container)?.visibility = View.VISIBLE
                    rowView.findViewById<ImageView>(R.id.thumbnail).visibility = View.INVISIBLE
                    rowView.findViewById<TextView>(R.id.title).visibility = View.INVISIBLE
                    // The ViewAll tag lets other code recognise this cell; reset does not clear
                    // it.
                    rowView.setTag(CategoryRowAdapter.RowTag.ViewAll)

                    rowView.setOnClickListener { v -> hld.delegate?.onItemSelected(content) }
                }
                is Channel2 -> {
                    rowView.contentDescription = context.resources.getString(R.string.live_item_accessibility) + " " + content.title

                    hld.bindThumbnail(rowView, content)
                    if (!content.featuredCellThumbnail.isBlank()) {
                        hld.bindThumbnail(rowView, content)
                        rowView.findViewById<ImageView>(R.id.thumbnail).setBackgroundColor(rowView.resources.getColor(android.R.color.transparent))
                    }
                    rowView.setOnClickListener { v -> hld.delegate?.onPlaylistSelected(content) }
                }
                is Video -> {
                    // Videos split on isNew: new ones are shown with blank text and report clicks
                    // through onEpisodeChanged, and others are fully labelled and report through
                    // onEpisodeUpdated.
                    rowView.contentDescription = context.resources.getString(R.string.media_item_accessibility) + " " + content.title

                    if (content.isNew) {
                        rowView.findViewById<TextView>(R.id.title).text = ""
                        rowView.findViewById<TextView>(R.id.subtitle)?.setText("")
                        hld.bindThumbnail(rowView, content)
                        if (!content.featuredCellThumbnail.isBlank()) {
                            rowView.findViewById<ImageView>(R.id.thumbnail).setBackgroundColor(rowView.resources.getColor(android.R.color.transparent))
                        }
                        if (content.premium) {
                            rowView.findViewById<RelativeLayout>(R.id.lock).visibility = View.VISIBLE
                        } else {
                            rowView.findViewById<RelativeLayout>(R.id.lock).visibility = View.INVISIBLE
                        }
                        // adapterPosition is read when the click happens, so it reflects the
                        // item's current position at that time.
                        rowView.setOnClickListener { v -> hld.delegate?.onEpisodeChanged(content, hld.adapterPosition) }
                    } else {
                        hld.bindThumbnail(rowView, content)
                        rowView.findViewById<TextView>(R.id.title).text = content.title
                        rowView.findViewById<TextView>(R.id.subtitle)?.setText(content.subtitle)

                        if (content.category.expandable) {
                            rowView.findViewById<View>(R.id.thumbnailGradient)?.setVisibility(rowView.resources.getInteger(R.integer.featured_row_item_gradient_visibility))
                        } else {
                            rowView.findViewById<View>(R.id.thumbnailGradient)?.setVisibility(rowView.resources.getInteger(R.integer.media_row_item_gradient_visibility))
                        }

                        // The episode label appears only for an Episode2 with a non-blank number,
                        // and it forces the gradient visible whatever the resource chose above.
                        if (content is Episode2 ) {
                            if( !content.episodeNumber.isNullOrBlank()) {
                                rowView.findViewById<TextView>(R.id.episodeNumber).text = "Episode ${content.episodeNumber}"
                                rowView.findViewById<TextView>(R.id.episodeNumber).visibility = View.VISIBLE
                                rowView.findViewById<View>(R.id.thumbnailGradient)?.visibility = View.VISIBLE
                            }
                        }

                        // The progress bar width comes from progressWidth for this video; reset
                        // sets it back to 0 so cells that are not videos show no bar.
                        val progressView = rowView.findViewById<View>(R.id.progressBar)
                        if (progressView != null) {
                            val params = progressView.layoutParams
                            if (params != null) {
                                params.width = progressWidth(rowView, content)
                            }
                        }

                        if (content.premium) {
                            rowView.findViewById<RelativeLayout>(R.id.lock).visibility = View.VISIBLE
                        } else {
                            rowView.findViewById<RelativeLayout>(R.id.lock).visibility = View.INVISIBLE
                        }

                        rowView.setOnClickListener { v -> hld.delegate?.onEpisodeUpdated(content, hld.adapterPosition) }
                    }
                }
            }
        }

        /**
         * The delegate is copied into each holder at creation, so it must be set on this adapter
         * before the RecyclerView creates holders.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = parent.inflateView(layoutId, false)
            val holder = ItemViewHolder(view)
            holder.delegate = delegate
            val subtitle = view.findViewById<TextView>(R.id.subtitle)

            // Subtitle width is 34% of the screen width
            var lp = subtitle?.layoutParams
            // Example: on a 1080 px wide screen, 1080 × 0.34 = 367.2, which rounds to 367 px.
            val width = view.context.resources.displayMetrics.widthPixels.toFloat() * 0.34f
            lp?.width = width.roundToInt()
            subtitle?.setLayoutParams(lp)

            return holder
        }

        override fun getItemCount() = contents.size

        /**
         * Featured rows use featured_row_left_offset and others use row_left_offset, falling back
         * to 0 when resources are null. The same value becomes both the first item's inset and the
         * scroll anchor.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val offset = (if (category?.expandable == true)
                recyclerView.resources?.getDimensionPixelOffset(R.dimen.featured_row_left_offset)
            else {
                recyclerView.resources?.getDimensionPixelOffset(R.dimen.row_left_offset)
            }) ?: 0

            // The decoration is added only when the recycler has none, so re-attaching adapters
            // does not stack insets. A recycler that already has a decoration keeps its earlier
            // offset.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(LeftOffsetDecoration(offset))
            }
            (recyclerView as? CustomRecyclerView)?.let {
                // The scroll anchor matches the inset so that scrolling lines items up with the
                // padded first cell.
                it.leftScrollAnchor = offset
            }
        }

        /**
         * Insets only the item at adapter position 0 by leftOffset on its left; every other item
         * gets the empty rect set by super.
         */
        protected class LeftOffsetDecoration(private val leftOffset: Int) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(leftOffset, 0, 0, 0)
                }
            }
        }

        /**
         * Holds one content cell. reset and bindThumbnail operate on the view passed in, which
         * onBindViewHolder always passes as this holder's own rowView.
         */
        inner class ItemViewHolder(val rowView: View) : RecyclerView.ViewHolder(rowView) {

            var delegate: FLIRowDelegate? by weakReference(null)

            /**
             * Restores the default look that the type-specific branches in onBindViewHolder then
             * override: default background, visible thumbnail and title, and hidden view-all
             * container, episode number, gradient and lock.
             */
            fun reset(view: View) {
                view.findViewById<FrameLayout>(R.id.thumbnail_container)?.setBackgroundColor(view.resources.getColor(R.color.default_cell_bg))
                view.findViewById<FrameLayout>(R.id.view_all_container)?.visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.episodeNumber)?.visibility = View.INVISIBLE
                view.findViewById<View>(R.id.thumbnailGradient)?.visibility = View.INVISIBLE
                view.findViewById<ImageView>(R.id.thumbnail)?.visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.lock)?.visibility = View.INVISIBLE

                val progressView = view.findViewById<View>(R.id.progressBar)
                if (progressView != null) {
                    val params = progressView.layoutParams
                    if (params != null) {
                        params.width = 0
                    }
                }
            }

            /**
             * Because useThumbnail is true, featuredCellThumbnail is loaded, centre-cropped, into
             * the thumbnail. The same placeholder drawable is shown while it loads and if loading
             * fails.
             */
            fun bindThumbnail(view: View, content: Content) {
                val placeholder = view.resources.getDrawable(R.drawable.missing_image_placeholder)
                if (useThumbnail) {
                    Ion.with(view.findViewById<ImageView>(R.id.thumbnail)).error(placeholder).placeholder(placeholder).centerCrop().load(content.featuredCellThumbnail)
                } else {
                    Ion.with(view.findViewById<ImageView>(R.id.thumbnail)).error(placeholder).placeholder(placeholder).centerCrop().load(content.cellThumbnail)
                }
            }
        }
    }

    /**
     * Binds content exactly like ContentRowAdapter but fixes the item layout to featured_row_item.
     */
    class FeaturedItemAdapter(category: Category?, contents: List<Content>) : ContentRowAdapter(category, R.layout.featured_row_item, contents) {
    }
}
