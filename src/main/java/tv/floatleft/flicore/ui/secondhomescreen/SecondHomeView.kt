/*
 * Shows the home screen as a vertical list of category rows and forwards row interactions to its
 * SecondHomeScreen. setCategories builds a new adapter whose row heights and bottom margins depend
 * on each category's type. It also installs a scroll listener that asks the screen to load content
 * for the first category still lacking any. The view is the adapter's content delegate, mapping
 * each selection callback to a screen method, and can show a content error dialog.
 */
package tv.floatleft.flicore.ui.secondhomescreen

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.info.LayoutSizes
import tv.floatleft.flicore.ui.custom.adapters.CategoryRowAdapter
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.dialog.overlay.OverlayDialogView
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuMarker
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.util.property.weakReference

open class SecondHomeView : BaseScreenView<SecondHomeScreen>, OrientationRequester, ContentCallbacks {

    /**
     * Null until setCategories runs; replaced on every call.
     */
    internal var categoryAdapter: CategoryRowAdapter? = null

    /**
     * Focused row captured just before the screen is asked to load more content.
     */
    internal var focusedView: View? = null

    var dialog: OverlayDialogView? = null

    private var categories = emptyList<Category>()

    /**
     * Looked up by id on every access rather than cached.
     */
    private val rowList get() = findViewById<CustomRecyclerView>(R.id.rowList)

    /**
     * Held weakly; null when the context is not an OrientationRequestDelegate.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference { context as? OrientationRequestDelegate }

    private val scrollListener: RecyclerView.OnScrollListener

    constructor(ctx: Context, menuDelegate: NavigationMenuMarker) : super(ctx) {
        inflate(ctx, R.layout.home_view, this)
        (context as Activity).findViewById<Toolbar>(R.id.toolbar)?.setBackgroundResource(R.drawable.toolbar_background)
        applyDefaultOrientation(ctx)
        // With the navigation menu enabled the row list gets a bottom margin of one menu item
        // height, otherwise none.
        val bottomMargin = if (getNavigation().navigationMenu.enabled) {
            ctx.resources.getDimension(R.dimen.nav_menu_item_height).toInt()
        } else 0
        val layoutParams = rowList.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, bottomMargin)
        rowList.layoutParams = layoutParams
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on every scroll state change. With categories whose content is filled,
                // filled, empty, the first empty index is 2. Once the top visible row is past
                // position 0, the screen is asked to load at 2. An index of 0, from an empty first
                // category or from none being empty, never triggers a load.
                val topView = recyclerView.getChildAt(0)
                topView?.let {
                    val pos = recyclerView.getChildAdapterPosition(it)
                    val emptyBuffer = countLeadingEmptyCategories(this@SecondHomeView)
                    if (pos > 0 && emptyBuffer != 0) {
                        focusedView = rowList.focusedChild
                        screen.onLoadContentAt(emptyBuffer)
                    }
                }
            }
        }
    }

    fun setCategories(categories: List<Category>) {
        this.categories = categories
        // Every call builds a fresh layout manager and adapter, so earlier row state is dropped.
        val layoutManager = VerticalLinearLayoutManager(context)
        rowList.layoutManager = layoutManager
        categoryAdapter = CategoryRowAdapter(categories)
        val rowHeights: ArrayList<Int> = ArrayList()
        val rowBottomMargins: ArrayList<Int> = ArrayList()
        // Builds one height and one bottom margin per category, in list order, so index i matches
        // row i. Sortable wins over expandable when both are set. Expandable rows take their
        // height from LayoutSizes instead of a dimension resource.
        categories.forEach {
            when {
                it.sortable -> {
                    rowHeights.add(resources.getDimension(R.dimen.live_row_height).toInt())
                    rowBottomMargins.add(resources.getDimension(R.dimen.live_row_bottom_margin).toInt())
                }
                it.expandable -> {
                    rowHeights.add(LayoutSizes.computeItemSize(context))
                    rowBottomMargins.add(resources.getDimension(R.dimen.featured_row_bottom_margin).toInt())
                }
                else -> {
                    rowHeights.add(resources.getDimension(R.dimen.row_height).toInt())
                    rowBottomMargins.add(resources.getDimension(R.dimen.row_bottom_margin).toInt())
                }
            }
        }
        categoryAdapter?.rowHeights = rowHeights
        categoryAdapter?.rowBottomMargins = rowBottomMargins
        // Adapter content callbacks come back to the overrides below.
        categoryAdapter?.delegate = this
        rowList.adapter = categoryAdapter
        // Removing first keeps repeated setCategories calls from registering the listener twice.
        rowList.removeOnScrollListener(scrollListener)
        rowList.addOnScrollListener(scrollListener)
    }

    /**
     * Shown when the config allows empty content and no category has any.
     */
    fun showNoCategoriesPrompt() {
        dialog = DialogPresets.contentErrorDialog(context)
        // The dialog is stored in the field before showing, so the view keeps a reference to it.
        screen.getBaseActivity()?.showDialog(dialog!!)
    }

    fun refreshFavorites() {
        // Rebinds every row, since the changed items are not tracked.
        categoryAdapter?.notifyDataSetChanged()
    }

    override fun requestOrientation(orientation: Int) {
        super.requestOrientation(orientation)
    }

    override fun onSeasonSelected(seasonNumber: Int, cacheKey: String) {
        super.onSeasonSelected(seasonNumber, cacheKey)
    }

    /**
     * Selections map to differently named screen methods: a ViewAll goes to onViewAllSelected, a
     * folder category to onCategorySelected, a Show to onSeriesSelected and a Channel to
     * onGuideSelected.
     */
    override fun onItemSelected(viewAll: ViewAll) {
        screen.onViewAllSelected(viewAll)
    }

    override fun onFolderSelected(category: Category) {
        screen.onCategorySelected(category)
    }

    override fun onOptionSelected(series: Show) {
        screen.onSeriesSelected(series)
    }

    override fun onPlaylistSelected(guide: Channel) {
        screen.onGuideSelected(guide)
    }

    /**
     * Refresh requests and range selections are ignored by this view.
     */
    override fun onRefresh() {
    }

    /**
     * A changed episode goes to onVideoSelected and an updated one to onContentSelected, both with
     * the new position.
     */
    override fun onEpisodeChanged(content: Video, newPosition: Int) {
        screen.onVideoSelected(content, newPosition)
    }

    override fun onEpisodeUpdated(content: Video, newPosition: Int) {
        screen.onContentSelected(content, newPosition)
    }

    override fun onRangeSelected(offset: Int, count: Int) {}

    companion object {

        // Index of the first category without content, or 0 when every category has content.
        fun countLeadingEmptyCategories(view: SecondHomeView): Int {
            // count is never incremented, so the result is 0 when no category is empty. Because
            // the loop returns at the first empty category, the result equals the number of
            // leading categories that have content.
            var count = 0
            view.categories.forEachIndexed { i, category ->
                if (category.content.isEmpty()) {
                    return i
                }
            }
            return count
        }

        fun onPause() {

        }

        fun onResume() {

        }

        fun onDestroy() {

        }
    }
}
