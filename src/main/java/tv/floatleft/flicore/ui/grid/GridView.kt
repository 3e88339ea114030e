/*
 * Lays out categories as a vertical list of featured rows, leaving room at the bottom for the
 * navigation menu when it is enabled. setCategories builds the adapter with per-row heights and
 * bottom margins. It also attaches a scroll listener that asks for content of the first empty
 * category. The focus position is kept so that selecting a video reports it to the screen along
 * with the content.
 */
package tv.floatleft.flicore.ui.grid

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.info.LayoutSizes
import tv.floatleft.flicore.ui.custom.SelectionListener
import tv.floatleft.flicore.ui.custom.adapters.FeaturedRowAdapter
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.home.HomeView

class GridView(ctx: Context) : HomeView(ctx), SelectionListener, ContentCallbacks {

    private var adapter: FeaturedRowAdapter? = null

    /**
     * Looked up again on every access, so it only works after init has inflated the layout.
     */
    private val rowListGrid get() = findViewById<CustomRecyclerView>(R.id.rowListGrid)

    private var categories = listOf<Category>()

    private var focusPosition = 0

    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val childView = recyclerView.getChildAt(0)
            if (childView != null) {
                val position = recyclerView.getChildAdapterPosition(childView)
                val emptyCategoryIndex = indexOfFirstEmptyCategory()
                // Index 0 stands both for no empty category and for an empty first one, so neither
                // triggers a load. With A filled, B empty and row 1 on top, B at index 1 is
                // loaded.
                if (position > 0 && emptyCategoryIndex != 0) loadContentAt(emptyCategoryIndex)
            }
        }

    }

    companion object {

        /**
         * Returns the index of the first category with no content, or 0 when every category has
         * content or the list is empty.
         */
        private fun GridView.indexOfFirstEmptyCategory(): Int {

            var emptyCategoryIndex: Int

            var index = 0
            categories.forEach {
                emptyCategoryIndex = index

                if (it.content.isEmpty()) return@indexOfFirstEmptyCategory emptyCategoryIndex

                index++
            }

            return 0
        }

    }

    init {
        // The grid replaces the row list HomeView inflated, so only one layout is shown.
        removeAllViews()
        View.inflate(ctx, R.layout.grid_view, this)
        applyDefaultOrientation(ctx)

        var bottomMargin = 0
        if (getNavigation().navigationMenu.enabled) {
            bottomMargin = ctx.resources.getDimension(R.dimen.nav_menu_item_height).toInt()
        }

        // The cast assumes the grid's parent in grid_view is a RelativeLayout; any other parent
        // throws ClassCastException.
        val layoutParams = rowListGrid.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, bottomMargin)
        rowListGrid.layoutParams = layoutParams
    }

    override fun setCategories(categories: List<Category>) {
        this.categories = categories

        rowListGrid.layoutManager = VerticalLinearLayoutManager(context)

        // Create the adapter for the RecyclerView
        adapter = FeaturedRowAdapter(categories)

        // Determine the height of each of the items in the recycler view
        val heights = mutableListOf<Int>()
        val gridHeights = mutableListOf<Int>()
        // Expandable categories get a computed height and the featured bottom margin, while the
        // rest wrap content with the row margin. Both lists stay index-aligned with categories.
        categories.forEach {
            if (it.expandable) {
                heights.add(LayoutSizes.computeItemSize(context))
                gridHeights.add(resources.getDimension(R.dimen.featured_row_bottom_margin).toInt())
            } else {
                heights.add(RecyclerView.LayoutParams.WRAP_CONTENT)
                gridHeights.add(resources.getDimension(R.dimen.row_bottom_margin).toInt())
            }
        }

        // Assign the heights list to the adapter
        adapter?.heights = heights
        adapter?.bottomMargins = gridHeights
        adapter?.delegate = this
        adapter?.gridDelegate = this
        rowListGrid.adapter = adapter
        // Removing first keeps the listener registered only once when setCategories runs again.
        rowListGrid.removeOnScrollListener(scrollListener)
        rowListGrid.addOnScrollListener(scrollListener)
    }

    @SuppressLint("SetTextI18n")
    override fun onFocus(position: Int) {
        focusPosition = position
    }

    override fun onSeriesSelected(content: Show) {
        screen.onSeriesSelected(content)
    }

    override fun onContentSelected(content: Video) {
        // focusPosition is the last value from onFocus, or 0 if none arrived, and is passed on as
        // the category index.
        screen.onContentSelected(content, focusPosition)
    }

}
