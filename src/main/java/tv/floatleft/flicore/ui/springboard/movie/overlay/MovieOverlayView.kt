package tv.floatleft.flicore.ui.springboard.movie.overlay

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks

/**
 * Overlay panel for a movie, inflated from the movie_overlay layout.
 * Play and trailer clicks are passed on to the listener.
 */
class MovieOverlayView : RelativeLayout, PresentableView<MoviePresenter>, ContentCallbacks {

    override var presenter: MoviePresenter? = null

    private var overlayListener: ContentCallbacks? = null

    constructor(context: Context?, movie: MediaItem, listener: ContentCallbacks?) : super(
            context) {
        View.inflate(context, AppResources.Layout.movie_overlay, this)
        overlayListener = listener
        val menuAdjustment = if (getNavigation().navigationMenu.enabled) {
            // getDimension returns pixels as a float and toInt truncates, e.g. 48.6 becomes 48.
            this.context.resources.getDimension(AppResources.Dimen.nav_menu_item_height).toInt()
        } else {
            0
        }
        val springboard_scrollview = findCachedView(R.id.springboard_scrollview)
        val scroll_params = springboard_scrollview.layoutParams as RelativeLayout.LayoutParams
        // Leave room for the navigation menu at the bottom
        scroll_params.setMargins(0, 0, 0, menuAdjustment)
        // The params are assigned back so the new bottom margin is applied.
        springboard_scrollview.layoutParams = scroll_params
        // A tap anywhere on the overlay is sent to the listener; MovieSpringboardPresenter handles
        // it by removing the overlay.
        findCachedView(R.id.overlayRoot).setOnClickListener {
            if (overlayListener != null) overlayListener!!.onRefresh()
        }
        findCachedView(R.id.play_btn).setOnClickListener {
            // Play always starts the movie itself at position 0.
            overlayListener?.onEpisodeUpdated(movie, 0)
        }
        // The trailer is the movie's parent item; with no parent the click does nothing.
        findCachedView(R.id.trailer_btn).setOnClickListener {
            val parent = movie.parent
            if (parent != null) {
                overlayListener?.onEpisodeUpdated(parent, 0)
            }
        }
    }

    /** The presenter's view lookup; the layout is inflated once, so a plain lookup serves. */
    fun findCachedView(id: Int): View = findViewById(id)

    /**
     * Absorb refresh from the overlay, since this will be passed directly to the overlayListener
     */
    override fun onRefresh() {}

    override fun onItemSelected(viewAll: ViewAll) {}

    override fun onFolderSelected(category: Category) {}

    override fun onSeasonSelected(season: Int, name: String) {
        ContentCallbacks.SeasonHelper.showSeason(
                season, name)
    }

    override fun onRangeSelected(step: Int, last: Int) {}

    override fun onPlaylistSelected(guide: Guide) {}

    override fun onEpisodeChanged(content: MediaItem, position: Int) {}

    override fun onOptionSelected(series: Show) {}

    override fun onEpisodeUpdated(content: MediaItem, i: Int) {}
}
