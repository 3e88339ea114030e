/*
 * Hosts the SearchView widget for SearchScreen and implements ContentCallbacks for it. Series and
 * episode callbacks hide the keyboard and forward to the screen's click handlers, and the other
 * callbacks do nothing. Orientation requests use the OrientationRequester default, with the
 * context as the delegate when it implements OrientationRequestDelegate.
 */
package tv.floatleft.flicore.ui.search

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks

class SearchScreenView(ctx: Context) : BaseScreenView<SearchScreen>(ctx), ContentCallbacks, OrientationRequester {
    override fun onFolderSelected(model: Category) {

    }

    /**
     * Null when the hosting context isn't an OrientationRequestDelegate.
     */
    override val orientationRequestDelegate by lazy { ctx as? OrientationRequestDelegate }

    override fun requestOrientation(requestedOrientation: Int) {
        super<OrientationRequester>.requestOrientation(requestedOrientation)
    }

    /**
     * The widget gets this view as its callback target, so its selections come back through the
     * overrides below.
     */
    internal val searchView = SearchView(ctx, this)
    init {
        addView(searchView)
    }

    override fun onItemSelected(viewAll: ViewAll) {
        
    }

    override fun onPlaylistSelected(guideData: Guide) {
        
    }

    override fun onEpisodeChanged(content: MediaItem, position: Int) {
        
    }

    override fun onRangeSelected(startIndex: Int, amount: Int) {

    }

    /**
     * A Show selection opens the series; the keyboard is hidden first so it doesn't stay up over
     * the springboard or overlay.
     */
    override fun onOptionSelected(series: Show) {
        searchView.hideKeyboard()
        screen.onSeriesCellClicked(series)
    }

    override fun onSeasonSelected(season: Int, site: String) {
        super<ContentCallbacks>.onSeasonSelected(season, site)
    }

    override fun onEpisodeUpdated(content: MediaItem, position: Int) {
        searchView.hideKeyboard()
        // An episode update from the search widget is handled as a tap on a media item cell.
        screen.onMediaItemCellClicked(content, position)
    }

    override fun onRefresh() {
    }
}
