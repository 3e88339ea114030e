/*
 * Hosts the subscriptions RecyclerView and fills it with channels through UserChannelAdapter. It
 * hands that adapter the two delegates given at construction, not itself. Of the callbacks it
 * implements, only onEpisodeUpdated and onChannelRemoved do anything: the first forwards to
 * delegate and the second animates a removal, while the rest are empty. presenter starts null and
 * is not set in this class.
 */
package tv.floatleft.flicore.ui.subscriptions

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.custom.adapters.UserChannelAdapter
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.movie.view.SocialMenuDelegate
import tv.floatleft.flicore.ui.subscriptions.presenter.Presentable
import tv.floatleft.flicore.ui.subscriptions.view.SubscriptionsView

class SubscriptionsListView(ctx: Context, var delegate: ContentCallbacks, var socialDelegate: SocialMenuDelegate) : RelativeLayout(ctx), SubscriptionsView, ContentCallbacks, SocialMenuDelegate {
    override var presenter: Presentable? = null

    init {
        // Inflation has to come before the lookup below, which needs the list defined in
        // subscriptions_view.
        View.inflate(ctx, R.layout.subscriptions_view, this)
        findViewById<CustomRecyclerView>(R.id.subscriptionsList).layoutManager = VerticalLinearLayoutManager(getContext())
    }

    override fun showChannels(channels: List<Channel>) {
        // Each call replaces the adapter with a new one built from channels, so any state in the
        // earlier adapter is dropped.
        val adapter = UserChannelAdapter(channels)
        adapter.listener = delegate
        adapter.movieListener = socialDelegate
        findViewById<CustomRecyclerView>(R.id.subscriptionsList).adapter = adapter
        (findViewById<CustomRecyclerView>(R.id.subscriptionsList).adapter as UserChannelAdapter).notifyDataSetChanged()
    }

    override fun onItemSelected(item: Video) {
    }

    override fun onChannelRemoved(position: Int) {
        // If no adapter has been set yet, nothing is notified. position must be the index of a
        // channel already removed from the adapter's data.
        findViewById<CustomRecyclerView>(R.id.subscriptionsList).adapter?.notifyItemRemoved(position)
    }

    override fun onItemUpdated(favorite: Video) {
    }

    override fun onEpisodeUpdated(content: Video, index: Int) {
        // Forwarded to the outer delegate; for SubscriptionsScreenView, that opens the channel
        // screen.
        delegate.onEpisodeUpdated(content, index)
    }

    override fun onRefresh() {
    }

    override fun onFlagContent() {
    }

    override fun onSubscribe() {
    }

    override fun onFavorites() {
    }

    override fun onEpisodeChanged(content: Video, index: Int) {
    }

    override fun onOptionSelected(series: Show) {
    }

    override fun onItemSelected(viewAll: ViewAll) {
    }

    override fun onFolderSelected(category: Category) {
    }

    override fun onPlaylistSelected(guide: Channel2) {
    }

    override fun onRangeSelected(from: Int, to: Int) {
    }
}
