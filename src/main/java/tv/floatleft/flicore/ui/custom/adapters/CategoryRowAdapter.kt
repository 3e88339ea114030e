/*
 * Shows a vertical list of category rows, each holding its own horizontal list of content cells.
 * The outer adapter inflates a featured layout for expandable categories and a plain row layout
 * for all others. Each row holder then picks one of three inner adapters from the category's
 * expandable and sortable flags, and hands its delegate down to it. The inner ContentRowAdapter
 * resets every recycled cell and then binds it by content type, sending clicks to the delegate
 * callbacks. Channel cells run a timed schedule refresh on a per-holder Handler, which is cleared
 * on every rebind and recycle.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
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
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getSnapHelper
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Episode
import tv.floatleft.flicore.data.domain.ScheduleEntry
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks as FLIRowDelegate
import tv.floatleft.flicore.ui.info.progressWidth
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.info.LayoutSizes
import tv.floatleft.flicore.util.property.weakReference
import tv.floatleft.flicore.vast.applyDefaultFont
import tv.floatleft.flicore.vast.inflateView

/** Premium content shows the lock. */
private val Content.isPremium: Boolean get() = premium

/**
 * Outer adapter with one holder per category. The view type is a RowType ordinal chosen from the
 * category's expandable flag, so onCreateViewHolder and getItemViewType must agree on that
 * mapping.
 */
class CategoryRowAdapter(private var categories: List<Category>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read and written through the weakReference property delegate. Holders copy this value when
     * they are created, so a later change only reaches holders created after it.
     */
    var delegate by weakReference<FLIRowDelegate?>(null)
        set

    /**
     * Row heights in pixels, indexed by adapter position. Positions past the end reuse the last
     * entry, so the list must not be empty when a row is bound, because last() throws on an empty
     * list. With [400, 250], position 0 gets 400 and position 3 gets 250.
     */
    var rowHeights: List<Int> = emptyList()
    /**
     * Bottom margins in pixels, chosen by position the same way as rowHeights, with the same
     * non-empty rule.
     */
    var rowBottomMargins: List<Int> = emptyList()

    /**
     * Ordinals serve as view types: Featured is 0 and Content is 1.
     */
    enum class RowType {
        Featured,
        Content
    }

    /**
     * ViewAll is set as the view tag of view-all cells during binding. The string is held
     * privately and is not read in this adapter.
     */
    enum class RowTag(private val tag: String) {
        ViewAll("view_all"),
        Featured("featured")
    }

    /**
     * Open so that FeaturedViewHolder can add focus dots after the shared bind. The expandable
     * branch of bindCategory expects the featured_row layout, which only the Featured view type
     * inflates.
     */
    open inner class RowViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Last bound category. FeaturedViewHolder reads it right after calling the base bind.
         */
        var category: Category? = null
        private var contentList: List<Content>? = null

        /**
         * Copies the current layout params and sets the height and margin from the per-position
         * lists. It then sets up the layout manager, label and inner adapter for the category
         * kind. The params are applied only after the adapter is in place, and the delegate is
         * passed last.
         */
        open fun bindCategory(position: Int, category: Category) {
            this.category = category
            this.contentList = category.content
            // If position is 3 and rowHeights holds 2 entries, the last entry is used.
            val height = if (position >= rowHeights.size) rowHeights.last() else rowHeights[position]
            // Copied as LinearLayout params. Changes to this copy take effect only when it is
            // assigned back near the end of the method.
            val layoutParams = LinearLayout.LayoutParams(itemView.layoutParams)
            with (layoutParams) {
                this.height = height
                bottomMargin = if (position >= rowBottomMargins.size) rowBottomMargins.last() else rowBottomMargins[position]
            }
            // Branch order matters: a category that is both expandable and sortable gets the
            // featured adapter. Each branch evaluates to its adapter so that the delegate is set
            // in one place afterwards.
            val adapter: ContentRowAdapter = when {
                category.expandable -> {
                    // A new FeaturedLayoutManager is installed on every bind, replacing whatever
                    // manager the reused view held.
                    with (itemView.findViewById<CustomRecyclerView>(R.id.featuredRowContent)) {
                        layoutManager = FeaturedLayoutManager(itemView.context)
                    }
                    with (itemView.findViewById<TextView>(R.id.featuredRowLabel)) {
                        // The label is hidden, although its text and font are still set further
                        // down.
                        visibility = View.GONE
                    }
                    // The featured adapter uses featuredCellThumbnail for its images because it is
                    // built with isSmallItem set to true.
                    val featuredAdapter = FeaturedContentAdapter(category, category.content)
                            .also {
                                itemView.findViewById<CustomRecyclerView>(R.id.featuredRowContent)
                                        .adapter = it
                                val context = itemView.context
                                // Featured items scroll on their own everywhere but on TV
                                if (!DeviceInfo.isTelevision(context)) {
                                    itemView.findViewById<CustomRecyclerView>(R.id.featuredRowContent).autoScrollEnabled = true
                                }
                                itemView.findViewById<CustomRecyclerView>(R.id.featuredRowContent)
                                        .positionChangeListener = object : CustomRecyclerView.OnPositionChangeListener {
                                            override fun onPositionChanged(position: Int) {
                                                (0 until itemView.findViewById<LinearLayout>(R.id.focusDots).childCount).forEach {
                                                    val dotView = itemView.findViewById<LinearLayout>(R.id.focusDots).getChildAt(it)
                                                    Ion.with(itemView.context.applicationContext).load(category.content[it].featuredCellThumbnail).asBitmap()
                                                    if (it == position) {
                                                        dotView?.setBackgroundResource(R.drawable.focused_dot)
                                                    } else dotView?.setBackgroundResource(R.drawable.default_dot)
                                                }
                                            }
                                        }
                            }
                    with(itemView.findViewById<TextView>(R.id.featuredRowLabel)) {
                        text = category.title
                        applyDefaultFont()
                    }
                    featuredAdapter
                }
                // Sortable categories use the live cell layout through LiveContentAdapter and a
                // LiveLayoutManager.
                category.sortable -> {
                    itemView.findViewById<CustomRecyclerView>(R.id.rowContent).layoutManager = LiveLayoutManager(itemView.context)
                    // The label is hidden here too, yet its text and font are still set below.
                    itemView.findViewById<TextView>(R.id.rowLabel).visibility = View.GONE
                    val liveAdapter = LiveContentAdapter(category, category.content)
                            .also { itemView.findViewById<CustomRecyclerView>(R.id.rowContent).adapter = it }
                    itemView.findViewById<TextView>(R.id.rowLabel).apply {
                        text = category.title
                        applyDefaultFont()
                    }
                    liveAdapter
                }
                else -> {
                    // Plain rows get a horizontal linear manager and a visible title label.
                    itemView.findViewById<CustomRecyclerView>(R.id.rowContent).layoutManager =
                            HorizontalLinearLayoutManager(itemView.context)
                    itemView.findViewById<TextView>(R.id.rowLabel).visibility = View.VISIBLE
                    val rowAdapter = ContentRowAdapter(category, category.content)
                            .also { itemView.findViewById<CustomRecyclerView>(R.id.rowContent).adapter = it }
                    itemView.findViewById<TextView>(R.id.rowLabel).apply {
                        text = category.title
                        applyDefaultFont()
                    }
                    rowAdapter
                }
            }
            // Applies the height and margin chosen at the top. This replaces any height that was
            // set on an earlier bind.
            itemView.layoutParams = layoutParams
            // Inside this inner class, delegate resolves to the holder's own property declared
            // below, not the outer adapter's. It therefore carries the value copied when the
            // holder was created.
            adapter.delegate = delegate
        }

        /**
         * Filled from the outer adapter's delegate in onCreateViewHolder.
         */
        var delegate by weakReference<FLIRowDelegate?>(null)

    }

    /**
     * Holder for expandable categories. It adds one focus dot per item and resizes the row to
     * leave room for the dots.
     */
    inner class FeaturedViewHolder(private val view: View) : RowViewHolder(view) {

        /**
         * The dot container is emptied first because holders are rebound to other categories, and
         * old dots would otherwise remain. With a single item no dots are added, and the
         * container's visibility is left as it was.
         */
        override fun bindCategory(position: Int, category: Category) {
            super.bindCategory(position, category)
            val contentItems = this.category?.content
            // One focus dot per featured item, shown only when all the dots fit the screen width
            if (contentItems != null) {
                itemView.findViewById<LinearLayout>(R.id.focusDots).removeAllViews()
                if (contentItems.size > 1) {
                    val screenWidth = itemView.resources.displayMetrics.widthPixels
                    val dotDiameter = itemView.resources.getDimensionPixelSize(R.dimen.dot_radius)
                    // Dots show only if twice the dot_radius dimension times the item count is
                    // under the screen width. With 24 px and 5 items, 240 < 1080, so the dots are
                    // shown. With 30 items, 1440 >= 1080, so they are hidden.
                    if (dotDiameter * 2 * contentItems.size < screenWidth) {
                        itemView.findViewById<LinearLayout>(R.id.focusDots).visibility = View.VISIBLE
                        contentItems.forEachIndexed { index, _ ->
                            val dotView = itemView.findViewById<LinearLayout>(R.id.focusDots).inflateView(R.layout.featured_dot, false)
                            // The first dot starts focused, because the featured list starts at
                            // position 0.
                            if (index == 0) dotView.setBackgroundResource(R.drawable.focused_dot)
                            itemView.findViewById<LinearLayout>(R.id.focusDots).addView(dotView)
                            // This overrides the rowHeights height set by the base bind, but only
                            // when dots are shown. The height is dot_radius plus both container
                            // margins plus one item size, and it is the same on every pass of the
                            // loop.
                            val lp = itemView.layoutParams
                            lp.height = (itemView.resources.getDimensionPixelSize(R.dimen.dot_radius) +
                                    itemView.resources.getDimensionPixelSize(R.dimen.dot_container_top_margin)) +
                                    itemView.resources.getDimensionPixelSize(R.dimen.dot_container_bottom_margin) +
                                    LayoutSizes.computeItemSize(itemView.context)
                            itemView.layoutParams = lp
                        }

                    } else itemView.findViewById<LinearLayout>(R.id.focusDots).visibility = View.GONE
                }
                // The featured content itself keeps the height of a single item
                val featuredRowLp = itemView.findViewById<CustomRecyclerView>(R.id.featuredRowContent).layoutParams
                // The featured list itself is always exactly one item tall, so the dots get the
                // rest of the row height.
                featuredRowLp.height = LayoutSizes.computeItemSize(itemView.context)
                itemView.findViewById<CustomRecyclerView>(R.id.featuredRowContent).layoutParams = featuredRowLp
            }
        }

    }

    /**
     * Inner horizontal adapter for one row. layoutResId picks the cell layout. isSmallItem picks
     * featuredCellThumbnail over cellThumbnail when loading images. It is nested, not inner, so it
     * holds no reference to the outer adapter.
     */
    open class ContentRowAdapter(
            private val category: Category?,
            private val layoutResId: Int,
            private val contentItems: List<Content>,
            val isSmallItem: Boolean)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var pending = false

        /**
         * Standard rows use row_item cells with cellThumbnail images.
         */
        constructor(category: Category?, contentItems: List<Content>) : this(category, R.layout.row_item, contentItems, false)
        /**
         * Copied into each cell holder when the holder is created. The row holder sets this value
         * before the adapter creates any cells.
         */
        var delegate by weakReference<FLIRowDelegate?>(null)
            set
        /**
         * An inner class, so bindThumbnail can read the adapter's isSmallItem.
         */
        open inner class ContentViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var delegate by weakReference<FLIRowDelegate?>(null)
            // Runs the schedule refresh of a channel cell
            val refreshHandler = Handler()

            // Puts a recycled cell back into its default state
            fun View.resetCell() {
                // Lookups are null-safe, so a cell layout that lacks one of these views is
                // skipped. Every branch of onBindViewHolder starts from this state.
                findViewById<FrameLayout>(R.id.thumbnail_container)?.setBackgroundColor(resources.getColor(R.color.default_cell_bg))
                findViewById<FrameLayout>(R.id.view_all_container)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.episodeNumber)?.visibility = View.INVISIBLE
                findViewById<View>(R.id.thumbnailGradient)?.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.thumbnail)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.title)?.text = ""
                findViewById<TextView>(R.id.subtitle)?.text = ""
                findViewById<RelativeLayout>(R.id.lock)?.visibility = View.INVISIBLE
                // A zero width hides progress until a Video bind sets a real width.
                findViewById<View>(R.id.progressBar)?.layoutParams?.width = 0
                findViewById<ImageView>(R.id.icon_favorite)?.visibility = View.GONE
            }

            /**
             * Loads the image into the thumbnail view with Ion, using a placeholder and center
             * crop. Live and featured adapters use featuredCellThumbnail, and standard rows use
             * cellThumbnail.
             */
            fun bindThumbnail(view: View, contentItem: Content) {
                val drawable = view.resources.getDrawable(R.drawable.missing_image_placeholder)
                if(isSmallItem) {
                    Ion.with(view.findViewById<ImageView>(R.id.thumbnail)).placeholder(drawable).centerCrop().load(contentItem.featuredCellThumbnail)
                } else
                    Ion.with(view.findViewById<ImageView>(R.id.thumbnail)).placeholder(drawable).centerCrop().load(contentItem.cellThumbnail)
            }

        }

        /**
         * Inflates the adapter's cell layout, copies the delegate once, and sizes the optional
         * subtitle. For example, on a 1080 px wide screen, 1080 × 0.34 = 367.2, which rounds to
         * 367 px.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            val view = parent.inflateView(layoutResId, false)
            val contentViewHolder = ContentViewHolder(view).apply {
                delegate = this@ContentRowAdapter.delegate
            }
            // The subtitle takes about a third of the screen width
            val layoutParams = view.findViewById<TextView>(R.id.subtitle)?.layoutParams
            view.context.resources.also { res ->
                val width = res.displayMetrics.widthPixels * 0.34f
                layoutParams?.width = width.roundToInt()
            }
            view.findViewById<TextView>(R.id.subtitle)?.layoutParams = layoutParams
            return contentViewHolder
        }

        override fun getItemCount(): Int { return contentItems.count() }

        /**
         * Drops any pending schedule refresh, so a recycled cell does not later get schedule text
         * for a channel it no longer shows.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            (holder as? ContentViewHolder)?.refreshHandler?.removeCallbacksAndMessages(null)
        }

        /**
         * Resets the cell and cancels pending refreshes before binding by type. Video is checked
         * before Category, and Episode is handled inside the Video branch. An item of any other
         * type is left in the reset state with no click listener set here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            with(holder as ContentViewHolder) {
                val contentItem = contentItems[position]
                view.resetCell()
                // Needed because a cell that showed a Channel may now show a different item.
                refreshHandler.removeCallbacksAndMessages(null)
                if (contentItem is Show) {
                    with(view) {
                        // Show cells set an accessibility label, the thumbnail, the title and
                        // subtitle, the lock, and the click action.
                        contentDescription = context.resources.getString(R.string.series_accessibility) + " " +
                                contentItem.title
                        bindThumbnail(this, contentItem)
                        findViewById<TextView>(R.id.title).text = contentItem.title
                        findViewById<TextView>(R.id.title).applyDefaultFont()
                        findViewById<TextView>(R.id.subtitle)?.text = contentItem.subtitle
                        findViewById<TextView>(R.id.subtitle)?.applyDefaultFont()

                        // The integer resource is passed straight to setVisibility, so it must
                        // hold one of the View visibility constants.
                        if (contentItem.category.expandable) {
                            findViewById<View>(R.id.thumbnailGradient)?.setVisibility(resources.getInteger(R.integer.featured_row_item_gradient_visibility));
                        } else {
                            // Resource flags decide whether the title and gradient stay visible on
                            // series cells.
                            if (resources.getBoolean(R.bool.persistent_series_title)) {
                                val titleView = findViewById<TextView>(R.id.title)
                                titleView.setVisibility(View.VISIBLE);
                                findViewById<View>(R.id.thumbnailGradient)?.setVisibility(resources.getInteger(R.integer.series_row_item_gradient_visibility));
                            } else {
                                val titleView = findViewById<TextView>(R.id.title)
                                titleView.setVisibility(View.INVISIBLE);
                                findViewById<View>(R.id.thumbnailGradient)?.setVisibility(View.INVISIBLE);
                            }
                            if (resources.getBoolean(R.bool.persistent_series_subtitle)) {
                                findViewById<TextView>(R.id.subtitle)?.setVisibility(View.VISIBLE);
                            } else {
                                findViewById<TextView>(R.id.subtitle)?.setVisibility(View.GONE);
                            }

                            // The header and footer are filled only when the layout has both
                            // views.
                            if (findViewById<TextView>(R.id.title_header_text) != null &&
                                findViewById<TextView>(R.id.additional_details_footer_text) != null) {
                                val titleHeader = findViewById<TextView>(R.id.title_header_text)
                                titleHeader.applyDefaultFont()
                                if (resources.getBoolean(R.bool.persistent_title_header) &&
                                        !contentItem.brand.isNullOrBlank()) {
                                    titleHeader.visibility = View.VISIBLE;
                                    titleHeader.text = contentItem.brand ?: ""
                                } else {
                                    titleHeader.visibility = View.GONE;
                                    titleHeader.text = ""
                                }
                                val showFooterHeader = findViewById<TextView>(R.id.additional_details_footer_text)
                                showFooterHeader.applyDefaultFont()
                                if (resources.getBoolean(R.bool.persistent_additional_details_footer) &&
                                        !contentItem.additionalDetails.isNullOrBlank()) {
                                    showFooterHeader.visibility = View.VISIBLE;
                                    showFooterHeader.text = contentItem.additionalDetails ?: ""
                                } else {
                                    showFooterHeader.visibility = View.GONE;
                                    showFooterHeader.text = ""
                                }
                            }
                        }

                        val lock = findViewById<RelativeLayout>(R.id.lock)
                        lock.visibility = if (contentItem.isPremium) View.VISIBLE else View.INVISIBLE

                        // Selecting a show calls onOptionSelected with the item.
                        setOnClickListener { delegate?.onOptionSelected(contentItem) }
                    }
                } else if (contentItem is ViewAll) {
                    with(view) {
                        contentDescription = context.resources.getString(R.string.view_all_accessibility) + " " +
                                contentItem.title
                        // View-all cells have a transparent background, a visible view-all
                        // container, and a hidden thumbnail and title. No image is loaded for
                        // them.
                        findViewById<FrameLayout>(R.id.thumbnail_container)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
                        findViewById<FrameLayout>(R.id.view_all_container)?.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.thumbnail).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.title).visibility = View.INVISIBLE
                        setTag(RowTag.ViewAll)
                        // Selecting a view-all cell calls onItemSelected.
                        setOnClickListener { delegate?.onItemSelected(contentItem) }
                    }
                } else if (contentItem is Channel) {
                    with(view) {
                        // Channel cells load a thumbnail, then start the schedule refresh below.
                        contentDescription = context.resources.getString(R.string.live_item_accessibility) + " " +
                                contentItem.title
                        bindThumbnail(this, contentItem)
                        // The holder's handler is bound to the looper of the thread that created
                        // it. A zero delay still defers the first run until after this bind returns.
                        refreshHandler.postDelayed(object: Runnable {
                            // 30 minutes, which is 1,800,000 ms, used when the next entry has a
                            // blank start time.
                            private val refreshIntervalMs = TimeUnit.MINUTES.toMillis(30)
                            override fun run() {
                                // This will find the index for the live item and return this and the next
                                // item if any
                                val items = contentItem.items
                                // Walks the schedule one entry per timed refresh. If no entry is live,
                                // current is -1 and next is 0, which the 1.. range rejects, so
                                // neither panel is shown and nothing is rescheduled. With 3
                                // entries and entry 1 live, "now" is entry 1 and "next" is entry
                                // 2.
                                val current = items.indexOfFirst { it.live }
                                val next = current+1
                                val onNowItemEntry: ScheduleEntry? = if(current in 0..(items.size-1)) items[current] else null
                                val onNextItemEntry: ScheduleEntry? = if(next in 1..(items.size-1)) items[next] else null

                                // Both panels are hidden first, so a schedule with no live entry,
                                // or with no entry after it, leaves that panel hidden.
                                findViewById<LinearLayout>(R.id.onNowLayout)?.visibility = View.INVISIBLE
                                onNowItemEntry?.let {
                                    findViewById<TextView>(R.id.onNowTime)?.text = it.displayedTimeBlock
                                    findViewById<TextView>(R.id.onNowTitle)?.text = it.title
                                    findViewById<TextView>(R.id.onNowSubtitle)?.text = it.subtitle
                                    findViewById<TextView>(R.id.onNowTime)?.applyDefaultFont()
                                    findViewById<TextView>(R.id.onNowTitle)?.applyDefaultFont()
                                    findViewById<TextView>(R.id.onNowSubtitle)?.applyDefaultFont()
                                    findViewById<LinearLayout>(R.id.onNowLayout)?.visibility = View.VISIBLE
                                }
                                findViewById<LinearLayout>(R.id.onNextLayout)?.visibility = View.INVISIBLE
                                onNextItemEntry?.let {
                                    findViewById<TextView>(R.id.onNextTime)?.text = it.displayedTimeBlock
                                    findViewById<TextView>(R.id.onNextTitle)?.text = it.title
                                    findViewById<TextView>(R.id.onNextSubtitle)?.text = it.subtitle
                                    findViewById<LinearLayout>(R.id.onNextLayout)?.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.onNextTime)?.applyDefaultFont()
                                    findViewById<TextView>(R.id.onNextTitle)?.applyDefaultFont()
                                    findViewById<TextView>(R.id.onNextSubtitle)?.applyDefaultFont()
                                    // Fire again when the next item starts, or after the default interval
                                    val delayMs =
                                            if (!it.startTime.isBlank())
                                                // startTime is read as epoch milliseconds and
                                                // compared with Date().time. It must be a decimal
                                                // number, because toLong throws on anything else.
                                                // For example, a start 600,000 ms from now waits 10
                                                // minutes.
                                                it.startTime.toLong() - Date().time
                                            else refreshIntervalMs
                                    // This moves the live flag from the current entry to the next
                                    // one, then runs again. It changes the channel's shared
                                    // schedule entries, not just this cell. With 3 entries and
                                    // entry 1 live, the flag moves to entry 2. The next run finds
                                    // no entry 3, hides the next panel, and posts nothing more.
                                    refreshHandler.postDelayed({
                                        // Make sure the item gets knocked out of live mode
                                        items[current].live = false
                                        // Mark the next item as live
                                        items[next].live = true
                                        // Calls the enclosing Runnable's run, which recomputes
                                        // current from the updated flags.
                                        run()
                                    }, delayMs)
                                }
                                return
                            }
                        }, 0)

                        // When a featured thumbnail exists, the image load runs again and the
                        // thumbnail background turns transparent.
                        if (!contentItem.featuredCellThumbnail.isBlank()) {
                            bindThumbnail(this, contentItem)
                            findViewById<ImageView>(R.id.thumbnail).setBackgroundColor(resources.getColor(android.R.color.transparent))
                        }
                        // Selecting a channel calls onPlaylistSelected.
                        setOnClickListener { delegate?.onPlaylistSelected(contentItem) }
                    }
                } else if (contentItem is Video) {
                    with(view) {
                        contentDescription = context.resources.getString(R.string.media_item_accessibility) + " " +
                                contentItem.title
                        // New videos show only the image and the lock. Their title and subtitle
                        // keep the blank text left by the reset.
                        if (contentItem.isNew) {
                            if (!contentItem.featuredCellThumbnail.isBlank()) {
                                bindThumbnail(this, contentItem)
                                findViewById<ImageView>(R.id.thumbnail).setBackgroundColor(resources.getColor(android.R.color.transparent))
                            }
                            val lock = findViewById<RelativeLayout>(R.id.lock)
                            lock.visibility = if (contentItem.isPremium) View.VISIBLE else View.INVISIBLE
                            // adapterPosition is read when the click happens, so it reflects the
                            // cell's position at that moment, not at bind time.
                            setOnClickListener { delegate?.onEpisodeUpdated(contentItem, adapterPosition) }
                        } else {
                            // Standard video binding covers the text, the favorite icon, the
                            // visibility flags, the episode number, progress, the lock and the
                            // click action.
                            bindThumbnail(this, contentItem)
                            findViewById<TextView>(R.id.title).text = contentItem.title
                            findViewById<TextView>(R.id.title).applyDefaultFont()
                            findViewById<TextView>(R.id.subtitle)?.text = contentItem.subtitle
                            findViewById<TextView>(R.id.subtitle)?.applyDefaultFont()
                            // The favorite icon follows the video's featured flag.
                            if(contentItem.featured) {
                                findViewById<ImageView>(R.id.icon_favorite).visibility = View.VISIBLE
                            } else {
                                findViewById<ImageView>(R.id.icon_favorite).visibility = View.GONE
                            }

                            // Videos in expandable categories use the featured gradient and
                            // subtitle flags instead of the row title flags.
                            if (contentItem.category.expandable) {
                                findViewById<View>(R.id.thumbnailGradient)?.setVisibility(resources.getInteger(R.integer.featured_row_item_gradient_visibility));
                                if (resources.getBoolean(R.bool.persistent_featured_subtitle)) {
                                    findViewById<TextView>(R.id.subtitle)?.setVisibility(View.VISIBLE);
                                } else {
                                    findViewById<TextView>(R.id.subtitle)?.setVisibility(View.GONE);
                                }
                            } else {
                                if (resources.getBoolean(R.bool.persistent_title)) {
                                    val titleView = findViewById<TextView>(R.id.title)
                                    titleView.setVisibility(View.VISIBLE);
                                    findViewById<View>(R.id.thumbnailGradient)?.setVisibility(resources.getInteger(R.integer.media_row_item_gradient_visibility));
                                } else {
                                    val titleView = findViewById<TextView>(R.id.title)
                                    titleView.setVisibility(View.INVISIBLE);
                                    findViewById<View>(R.id.thumbnailGradient)?.setVisibility(View.INVISIBLE);
                                }
                                if (resources.getBoolean(R.bool.persistent_subtitle)) {
                                    findViewById<TextView>(R.id.subtitle)?.setVisibility(View.VISIBLE);
                                } else {
                                    findViewById<TextView>(R.id.subtitle)?.setVisibility(View.GONE);
                                }
                                if (findViewById<TextView>(R.id.title_header_text) != null &&
                                        findViewById<TextView>(R.id.additional_details_footer_text) != null) {
                                    val titleHeader = findViewById<TextView>(R.id.title_header_text)
                                    titleHeader.applyDefaultFont()
                                    if (resources.getBoolean(R.bool.persistent_title_header) &&
                                            !contentItem.brand.isNullOrBlank()) {
                                        titleHeader.visibility = View.VISIBLE;
                                        titleHeader.text = contentItem.brand ?: ""
                                    } else {
                                        titleHeader.visibility = View.GONE;
                                        titleHeader.text = ""
                                    }
                                    val footerHeader = findViewById<TextView>(R.id.additional_details_footer_text)
                                    footerHeader.applyDefaultFont()
                                    if (resources.getBoolean(R.bool.persistent_additional_details_footer) &&
                                            !contentItem.additionalDetails.isNullOrBlank()) {
                                        footerHeader.visibility = View.VISIBLE;
                                        footerHeader.text = contentItem.additionalDetails ?: ""
                                    } else {
                                        footerHeader.visibility = View.GONE;
                                        footerHeader.text = ""
                                    }
                                }
                            }

                            // An episode number forces the gradient visible, overriding the choice
                            // made above. A blank number leaves the label hidden, as the reset
                            // left it.
                            if (contentItem is Episode) {
                                if (!contentItem.episodeNumber.isNullOrBlank()) {
                                    val episodeTitle = findViewById<TextView>(R.id.episodeNumber)
                                    episodeTitle.applyDefaultFont()
                                    episodeTitle.text = "Episode ${contentItem.episodeNumber}"
                                    episodeTitle.visibility = View.VISIBLE
                                    findViewById<View>(R.id.thumbnailGradient)?.setVisibility(View.VISIBLE);
                                }
                            }
                            // Progress width comes from progressWidth. The reset set it to 0, so
                            // an unset width stays hidden.
                            findViewById<View>(R.id.progressBar)?.layoutParams?.width = progressWidth(this, contentItem)
                            val lock = findViewById<RelativeLayout>(R.id.lock)
                            lock.visibility = if (contentItem.isPremium) View.VISIBLE else View.INVISIBLE
                            // Selecting a standard video calls onEpisodeChanged with the item and
                            // its current position.
                            setOnClickListener { delegate?.onEpisodeChanged(contentItem, adapterPosition) }
                        }
                    }
                } else if (contentItem is Category) {
                    // Category cells act as folders. They set a title and thumbnail but no
                    // subtitle text, and they use the series visibility flags.
                    with(view) {
                        contentDescription = context.resources.getString(R.string.series_accessibility) + " " +
                                contentItem.title
                        bindThumbnail(this, contentItem)
                        findViewById<TextView>(R.id.title).text = contentItem.title
                        findViewById<TextView>(R.id.title).applyDefaultFont()
                        if (contentItem.expandable) {
                            findViewById<View>(R.id.thumbnailGradient)?.setVisibility(resources.getInteger(R.integer.featured_row_item_gradient_visibility));
                        } else {
                            if (resources.getBoolean(R.bool.persistent_series_title)) {
                                val titleView = findViewById<TextView>(R.id.title)
                                titleView.setVisibility(View.VISIBLE);
                                findViewById<View>(R.id.thumbnailGradient)?.setVisibility(resources.getInteger(R.integer.series_row_item_gradient_visibility));
                            } else {
                                val titleView = findViewById<TextView>(R.id.title)
                                titleView.setVisibility(View.INVISIBLE);
                                findViewById<View>(R.id.thumbnailGradient)?.setVisibility(View.INVISIBLE);
                            }
                            if (resources.getBoolean(R.bool.persistent_series_subtitle)) {
                                findViewById<TextView>(R.id.subtitle)?.setVisibility(View.VISIBLE);
                            } else {
                                findViewById<TextView>(R.id.subtitle)?.setVisibility(View.GONE);
                            }
                        }

                        val lock = findViewById<RelativeLayout>(R.id.lock)
                        lock.visibility = if (contentItem.isPremium) View.VISIBLE else View.INVISIBLE

                        // Selecting a folder calls onFolderSelected.
                        setOnClickListener { delegate?.onFolderSelected(contentItem) }
                    }
                }
            }
        }

        /**
         * Chooses the left offset from the category kind and uses it both as the first item's
         * inset and as the scroll anchor. The decoration is added only when the list has none, so
         * reattaching never stacks offsets. A list that already holds any decoration keeps that
         * one, even if its offset differs.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val leftOffset = if (category?.expandable == true)
                recyclerView.resources?.getDimensionPixelOffset(R.dimen.featured_row_left_offset)
            else recyclerView.resources?.getDimensionPixelOffset(R.dimen.row_left_offset)
            if (recyclerView.itemDecorationCount == 0) {
                // A missing resources object gives an offset of 0.
                recyclerView.addItemDecoration(LeftOffsetDecoration(leftOffset ?: 0))
            }
            (recyclerView as? CustomRecyclerView)?.leftScrollAnchor = leftOffset ?: 0
        }

        /**
         * Insets only the item at adapter position 0. With an offset of 48, the first cell starts
         * 48 px from the left edge and the others get no inset.
         */
        protected class LeftOffsetDecoration(private val leftOffset: Int) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(leftOffset, 0, 0, 0)
                }
            }
        }

    }

    /**
     * Live rows use live_row_item cells with featuredCellThumbnail images.
     */
    class LiveContentAdapter(cat: Category?, content: List<Content>) :
            ContentRowAdapter(cat, R.layout.live_row_item, content, true)

    /**
     * Featured rows use featured_row_item cells with featuredCellThumbnail images.
     */
    class FeaturedContentAdapter(cat: Category?, content: List<Content>) :
            ContentRowAdapter(cat, R.layout.featured_row_item, content, true)

    /**
     * Builds a holder for the view type from getItemViewType: featured rows for type 0, plain rows
     * for everything else.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        RowType.Featured.ordinal -> {
            val view = parent.inflateView(R.layout.featured_row, false)
            // Set to null when the parent is not a CustomRecyclerView.
            view.findViewById<CustomRecyclerView>(R.id.featuredRowContent).verticalContainer = parent as? CustomRecyclerView
            // Tablets in landscape only snap page by page when the config allows it
            if (!DeviceInfo.isTablet(parent.context) ||
                    parent.context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ||
                    getSnapHelper().landscapeEnabled) {
                // Snaps the featured list one item at a time. It is attached everywhere except on
                // landscape tablets, where it is attached only if the snap config enables
                // landscape.
                PagerSnapHelper().attachToRecyclerView(view.findViewById<CustomRecyclerView>(R.id.featuredRowContent))
            }
            // The holder copies the outer delegate at creation and passes it on to its inner
            // adapter on each bind.
            FeaturedViewHolder(view).apply { delegate = this@CategoryRowAdapter.delegate }
        }
        else -> parent.inflateView(R.layout.rowlist, false).also {
            // Plain rows get the same vertical-container link on their inner list.
            it.findViewById<CustomRecyclerView>(R.id.rowContent).verticalContainer = parent as? CustomRecyclerView
        }.let {
            RowViewHolder(it).also { it.delegate = this@CategoryRowAdapter.delegate }
        }
    }

    /**
     * Passes the position on so the row can look up its height and margin.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RowViewHolder).bindCategory(position, categories[position])
    }


    override fun getItemCount(): Int = categories.size

    /**
     * Expandable categories always get the featured holder. That keeps the featured branch of
     * bindCategory on a featured_row layout.
     */
    override fun getItemViewType(position: Int): Int = if (categories[position].expandable) {
        RowType.Featured.ordinal
    } else {
        RowType.Content.ordinal
    }
}
