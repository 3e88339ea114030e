/*
 * Screen view that hosts a TubeChannelView and receives its content callbacks. Every callback is
 * ignored except onEpisodeUpdated, which the inner view forwards here and which is passed on to
 * the owning screen to open the chosen video.
 */
package tv.floatleft.flicore.ui.tubechannel

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks

class TubeChannelContainer(context: Context?) : BaseScreenView<TubeChannelScreen>(context), ContentCallbacks {

    /**
     * Passing this as the delegate routes the inner view's item events, and its adapter's, back
     * into this container.
     */
    internal val channelView = TubeChannelView(context, this)

    init {
        addView(channelView)
    }

    override fun onFolderSelected(category: Category) {
        // do nothing
    }

    override fun onItemSelected(viewAll: ViewAll) {
        // no op
    }

    override fun onPlaylistSelected(guide: Guide) {
        // no op
    }

    override fun onOptionSelected(series: Show) {
        // no op
    }

    override fun onEpisodeChanged(content: Video, index: Int) {
        // no op
    }

    override fun onRefresh() {
        // no op
    }

    override fun onEpisodeUpdated(content: Video, index: Int) {
        // The index is passed along but the screen's handler uses only the video.
        screen.onMediaItemCellClicked(content, index)
    }

    override fun onRangeSelected(first: Int, last: Int) {
        // no op
    }
}
