/*
 * Shows the home screen as a vertical list of category rows and forwards row selections to its
 * HomeScreen. setCategories builds a CategoryRowAdapter with a height and bottom margin for each
 * row, chosen by row kind, and attaches a scroll listener. On each scroll state change, once the
 * list's top row is past index 0, the listener asks the screen to load the first category that
 * still has no content. On tablets, a change to a new orientation asks the screen to reload every
 * category's content.
 */
package tv.floatleft.flicore.ui.home

import android.app.Activity
import tv.floatleft.flicore.AppResources
import android.content.Context
import android.content.res.Configuration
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
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.info.LayoutSizes
import tv.floatleft.flicore.ui.custom.adapters.CategoryRowAdapter
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.custom.dialog.overlay.OverlayDialogView
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.util.property.weakReference

open class HomeView(ctx: Context) : BaseScreenView<HomeScreen>(ctx), OrientationRequester, ContentCallbacks {
  companion object {
    @JvmStatic
    fun stubOne() {}
    @JvmStatic
    fun stubTwo() {}
    @JvmStatic
    fun stubThree() {}
  }

  /**
   * Resolved from the hosting context when it implements OrientationRequestDelegate, otherwise
   * null.
   */
  override val orientationRequestDelegate by weakReference<OrientationRequestDelegate?>({ ctx as? OrientationRequestDelegate })
  /**
   * Last list passed to setCategories; indexOfFirstEmptyCategory scans it to find rows still to
   * load.
   */
  private var categories: List<Category> = listOf()

  init {
    View.inflate(ctx, AppResources.Layout.home_view, this)
    (context as Activity).findViewById<Toolbar>(AppResources.Id.toolbar)?.setBackgroundResource(AppResources.Drawable.toolbar_background)
    attachContext(ctx)
    // With the navigation menu enabled, the row list gets a bottom margin of one menu item height;
    // otherwise the margin is 0.
    val bottomPadding = when (getNavigation().navigationMenu.enabled) {
      true -> ctx.resources.getDimension(AppResources.Dimen.nav_menu_item_height).toInt()
      else -> 0
    }
    // The existing LinearLayout params are changed in place and assigned back so the new margin
    // takes effect; the list's parent must be a LinearLayout or the cast throws.
    findViewById<CustomRecyclerView>(AppResources.Id.rowList).layoutParams = (findViewById<CustomRecyclerView>(AppResources.Id.rowList).layoutParams as LinearLayout.LayoutParams).apply {
      setMargins(0, 0, 0, bottomPadding)
    }
  }

  override fun attachContext(context: Context) = super.attachContext(context)
  override fun requestOrientation(orientation: Int) = super.requestOrientation(orientation)

  /**
   * Orientation at the last tablet reload; null until then, so the first configuration change with
   * a non-null orientation always reloads.
   */
  private var lastOrientation: Int? = null
  /**
   * Each call replaces the layout manager and adapter; rowHeights and rowMargins get one entry per
   * category, in the same order.
   */
  open fun setCategories(categories: List<Category>) {
    this.categories = categories
    findViewById<CustomRecyclerView>(AppResources.Id.rowList).layoutManager = VerticalLinearLayoutManager(context)
    rowAdapter = CategoryRowAdapter(categories)
    val rowHeights = mutableListOf<Int>()
    val rowMargins = mutableListOf<Int>()
    categories.forEach {
      // sortable is checked before expandable, so a category with both flags gets live row sizes.
      // Example: [sortable, expandable, plain] gives heights [live_row_height, computed item size,
      // row_height].
      when {
        it.sortable -> {
          rowHeights.add(resources.getDimension(AppResources.Dimen.live_row_height).toInt())
          rowMargins.add(resources.getDimension(AppResources.Dimen.live_row_bottom_margin).toInt())
        }
        it.expandable -> {
          rowHeights.add(LayoutSizes.computeItemSize(context))
          rowMargins.add(resources.getDimension(AppResources.Dimen.featured_row_bottom_margin).toInt())
        }
        else -> {
          rowHeights.add(resources.getDimension(AppResources.Dimen.row_height).toInt())
          rowMargins.add(resources.getDimension(AppResources.Dimen.row_bottom_margin).toInt())
        }
      }
    }
    rowAdapter?.rowHeights = rowHeights
    rowAdapter?.rowBottomMargins = rowMargins
    rowAdapter?.delegate = this
    findViewById<CustomRecyclerView>(AppResources.Id.rowList).adapter = rowAdapter
    // Removing before adding keeps one copy of the listener attached across repeated calls.
    findViewById<CustomRecyclerView>(AppResources.Id.rowList).removeOnScrollListener(scrollListener)
    findViewById<CustomRecyclerView>(AppResources.Id.rowList).addOnScrollListener(scrollListener)
  }

  override fun onConfigurationChanged(newConfig: Configuration?) {
    super.onConfigurationChanged(newConfig)
    // Only tablets reload on configuration change; other devices only run the superclass handling.
    when (DeviceInfo.isTablet(context)) {
      true -> {
        // Reloads once per new orientation, so other configuration changes that keep the
        // orientation do nothing here.
        if (newConfig?.orientation != lastOrientation) {
          screen._displayAllCategoriesContent()
          lastOrientation = newConfig?.orientation
        }
      }
      else -> {}
    }
  }

  override fun onRefresh() {

  }

  /**
   * Episode change selects the video; an update reports content selection instead. Both pass the
   * row index through.
   */
  override fun onEpisodeChanged(content: Video, index: Int) {
    screen.onVideoSelected(content, index)
  }

  override fun onEpisodeUpdated(content: Video, index: Int) {
    screen.onContentSelected(content, index)
  }

  override fun onItemSelected(viewAll: ViewAll) {

  }

  override fun onRangeSelected(start: Int, end: Int) {

  }

  override fun onFolderSelected(category: Category) {

  }

  override fun onSeasonSelected(seasonNumber: Int, seasonName: String) {
    super.onSeasonSelected(seasonNumber, seasonName)
  }

  override fun onOptionSelected(series: Show) {
    screen.onSeriesSelected(series)
  }

  override fun onPlaylistSelected(guide: Channel) {
    screen.onGuideSelected(guide)
  }

  internal var rowAdapter: CategoryRowAdapter? = null
  private var focusedChild: View? = null
  fun loadContentAt(index: Int) {
    // Records the row list's focused child before the screen starts loading the category at index.
    focusedChild = findViewById<CustomRecyclerView>(AppResources.Id.rowList).focusedChild
    screen.onLoadContentAt(index)
  }

  // Index of the first category whose content has not been loaded yet, or 0 if there is none.
  private fun indexOfFirstEmptyCategory(): Int {
    categories.forEachIndexed { index, category ->
      if (category.content.isEmpty()) {
        return index
      }
    }
    return 0
  }

  var dialog: OverlayDialogView? = null
  private val scrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      super.onScrollStateChanged(recyclerView, newState)
      // The adapter position of the first attached child is taken as the top visible row.
      val firstChild = recyclerView.getChildAt(0)
      if (null != firstChild) {
        val index = recyclerView.getChildAdapterPosition(firstChild)
        val firstEmpty = indexOfFirstEmptyCategory()
        // Asks for a load only when the top row is past 0 and an empty category exists beyond row
        // 0. Example: top row 2, categories 0–2 filled and 3 empty gives loadContentAt(3); a
        // firstEmpty of 0 makes no request.
        if (index > 0 && firstEmpty != 0) {
          loadContentAt(firstEmpty)
        }
      }
    }
  }

}
