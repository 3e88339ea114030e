/*
 * Wraps SubscriptionsListView and acts as both of its delegates, so adapter callbacks arrive here
 * and are passed on to the screen. onItemSelected with a Video starts the unsubscribe
 * confirmation, and onEpisodeUpdated opens the channel. The other callbacks do nothing.
 */
package tv.floatleft.flicore.ui.subscriptions

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.movie.view.SocialMenuDelegate

class SubscriptionsScreenView(ctx: Context) : BaseScreenView<SubscriptionsScreen>(ctx), ContentCallbacks, SocialMenuDelegate {
    /**
     * Passing this twice makes the list's adapter call back into this view for both content and
     * social actions.
     */
    internal val subscriptionsView = SubscriptionsListView(ctx, this, this)

    init {
        addView(subscriptionsView)
    }

    override fun onItemSelected(item: Video) {
        // An item selection here means unsubscribe, not playback.
        screen.unsubscribe(item)
    }

    override fun onEpisodeChanged(content: Video, index: Int) {
    }

    override fun onFolderSelected(category: Category) {
    }

    override fun onOptionSelected(series: Show) {
    }

    override fun onPlaylistSelected(guide: Channel2) {
    }

    override fun onRangeSelected(from: Int, to: Int) {
    }

    override fun onItemUpdated(favorite: Video) {
    }

    override fun onEpisodeUpdated(content: Video, index: Int) {
        // The index is passed along, but onMediaItemCellClicked does not use it.
        screen.onMediaItemCellClicked(content, index)
    }

    override fun onItemSelected(viewAll: ViewAll) {
    }

    override fun onRefresh() {
    }

    override fun onFlagContent() {
    }

    override fun onSubscribe() {
    }

    override fun onFavorites() {
    }
}
