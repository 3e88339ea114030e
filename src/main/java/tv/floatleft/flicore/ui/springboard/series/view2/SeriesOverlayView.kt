/*
 * Builds a full-screen overlay that inflates the series layout, insets its springboard container
 * by configured margins and shows a SeriesAdapter list for the given series. The view acts as the
 * adapter's ContentCallbacks: range and season selections are passed on to the outer listener, and
 * the other callbacks are ignored. Taps on the overlay root or on the close button both ask the
 * listener to refresh.
 */
package tv.floatleft.flicore.ui.springboard.series.view2

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import de.halfbit.pinnedsection.PinnedSectionListView
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.springboard.series.view.adapter.SeriesAdapter

class SeriesOverlayView(context: Context?, series: Show, private val listener: ContentCallbacks?) : RelativeLayout(context), PresentableView<SeriesSpringboardPresenter>, ContentCallbacks  {

    override fun onItemSelected(viewAll: ViewAll) {
    }

    override fun onFolderSelected(category: Category) {
    }

    override fun onPlaylistSelected(guide: Guide) {
    }

    override fun onEpisodeChanged(content: Video, index: Int) {
    }

    override fun onOptionSelected(series: Show) {
    }

    override fun onEpisodeUpdated(content: Video, index: Int) {
    }

    override var presenter: SeriesSpringboardPresenter? = null

    /**
     * Declared before the init block so that it is already built when the list view receives it
     * during initialization.
     */
    internal val adapter: SeriesAdapter = SeriesAdapter(context, series, this)

    init {
        inflate(context, AppResources.Layout.series_overlay, this)

        // The bottom inset clears the navigation menu when the menu is enabled. For example, an
        // item height of 60px plus a vertical margin of 20px gives 80px. With the menu disabled,
        // the bottom margin is 0. Each dimension is truncated to Int separately.
        val navPadding: Int
        if (getNavigation().navigationMenu.enabled) {
            navPadding = this.context.resources.getDimension(AppResources.Dimen.nav_menu_item_height).toInt() + this.context.resources.getDimension(AppResources.Dimen.screen_overlay_vert_margin).toInt()
        } else {
            navPadding = 0
        }
        val leftBottomMargin = this.context.resources.getDimension(AppResources.Dimen.screen_overlay_horiz_margin).toInt();
        val rightBottomMargin = this.context.resources.getDimension(AppResources.Dimen.screen_overlay_horiz_margin).toInt();
        val topMargin = this.context.resources.getDimension(AppResources.Dimen.screen_overlay_vert_margin).toInt();
        // The container's params are cast to RelativeLayout.LayoutParams, so the container must
        // sit directly inside a RelativeLayout in the layout. Assigning the params back requests a
        // new layout pass.
        val paramsWatching = findViewById<FrameLayout>(AppResources.Id.springboard_container).layoutParams as RelativeLayout.LayoutParams
        paramsWatching.setMargins(leftBottomMargin, topMargin, rightBottomMargin, navPadding)
        findViewById<FrameLayout>(AppResources.Id.springboard_container).layoutParams = paramsWatching;

        findViewById<RelativeLayout>(AppResources.Id.overlayRoot).setOnClickListener { listener?.onRefresh() }
        val contentListView = findViewById<PinnedSectionListView>(AppResources.Id.content_list_view)
        contentListView.adapter = adapter
        adapter.notifyDataSetChanged()
        findViewById<ImageView>(AppResources.Id.close_button).setOnClickListener { listener?.onRefresh() }
    }

    override fun onRangeSelected(start: Int, end: Int) {
        listener?.onRangeSelected(start, end)
    }

    override fun onSeasonSelected(index: Int, seasonName: String) {
        listener?.onSeasonSelected(index, seasonName)
    }

    override fun onRefresh() {

    }
}
