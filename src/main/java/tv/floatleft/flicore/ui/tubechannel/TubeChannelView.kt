/*
 * Layout that shows a channel owner's name as a title and the channel's videos in a vertical list.
 * The presenter pushes data in through showChannel and showChannels. Each showChannels call builds
 * a fresh DefaultItemAdapter whose listener is the delegate, so item clicks go from the adapter to
 * the delegate and on to the screen. Of the content callbacks this view implements, only
 * onEpisodeUpdated does anything, and it too just forwards to the delegate.
 */
package tv.floatleft.flicore.ui.tubechannel

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.custom.adapters.DefaultItemAdapter
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.tubechannel.presenter.TubeChannelPresenter as TubeChannelPresenterContract
import tv.floatleft.flicore.ui.tubechannel.view.TubeChannelView as TubeChannelViewContract

class TubeChannelView(context: Context?, delegate: ContentCallbacks)
    : RelativeLayout(context), ContentCallbacks, TubeChannelViewContract {

    override var presenter: TubeChannelPresenterContract? = null
    var delegate: ContentCallbacks = delegate
    /**
     * Looked up on every access rather than cached, so these getters work only after the layout is
     * inflated in init.
     */
    private val channelVideos get() = findViewById<RecyclerView>(R.id.channelVideos)
    private val title get() = findViewById<TextView>(R.id.title)

    init {
        inflate(context, AppResources.Layout.tubechannel_view, this)
        // This must follow inflation, since before it the channelVideos lookup finds no view.
        channelVideos.layoutManager = VerticalLinearLayoutManager(this.context)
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
        delegate.onEpisodeUpdated(content, index)
    }

    override fun onRangeSelected(first: Int, last: Int) {
        // no op
    }

    override fun showChannel(channel: Channel?) {
        // A null channel or owner sets the title text to null, which leaves it empty.
        title.text = channel?.owner?.name
    }

    /**
     * Despite its name this receives videos; each call replaces the whole adapter instead of
     * updating the old one.
     */
    override fun showChannels(channels: List<Video>) {
        val adapter = DefaultItemAdapter(channels)
        adapter.listener = delegate
        channelVideos.adapter = adapter
        (channelVideos.adapter as DefaultItemAdapter).notifyDataSetChanged()
    }
}
