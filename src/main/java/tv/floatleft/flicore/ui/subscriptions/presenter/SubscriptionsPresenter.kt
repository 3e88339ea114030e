/*
 * Loads the channel list from the repository when a view attaches and hands it to that view once
 * the stream completes. onViewAttached cancels any earlier load, shows the activity's loading
 * dialog, and subscribes a ChannelsObserver with the fetch on an IO thread and delivery on the
 * main thread. detach cancels the pending load. ChannelsObserver stores the emitted list in the
 * shared channels field, and UnsubscribeObserver later removes one entry from that same list and
 * reports its index to the view.
 */
package tv.floatleft.flicore.ui.subscriptions.presenter

import android.content.Context
import android.widget.Toast
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.playback2.PlaybackProvider
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.Attachable
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen
import tv.floatleft.flicore.ui.subscriptions.view.SubscriptionsView

class SubscriptionsPresenter(
    private val activity: MainActivity,
    private val repository: ContentRepository?,
    val preferences: PlaybackProvider?
) : BasePresenter<SubscriptionsView>(activity), Attachable<SubscriptionsScreen?>, Presentable {

    var screen: SubscriptionsScreen? = null
    var channels: MutableList<Channel> = mutableListOf()
    private var subscription: Subscription? = null

    override fun attach(screen: SubscriptionsScreen?) {
        this.screen = screen
    }

    override fun onViewAttached(view: SubscriptionsView) {
        super.onViewAttached(view)
        // The dialog is raised only when a repository exists, because without one no fetch runs
        // and no observer would hide it again.
        if (repository != null) activity.loadingDialogShown = true
        // Cancelling the earlier subscription keeps a repeated attach from running two fetches
        // that both write channels.
        subscription?.unsubscribe()
        subscription = repository?.fetchChannels()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(ChannelsObserver(view))
    }

    override fun detach(binding: SubscriptionsScreen?) {
        cancelLoad(subscription, activity)
        // Clearing the field leaves nothing stale for a later onViewAttached to unsubscribe.
        subscription = null
    }

    inner class ChannelsObserver(private val view: SubscriptionsView) : Observer<Any?> {
        override fun onNext(o: Any?) {
            // Null emissions are ignored, and each non-null emission replaces channels outright,
            // so only the last list reaches the view on completion.
            if (o != null)
                (o as MutableList<Channel>).also {
                    channels = it
                }
        }

        /**
         * An error only hides the dialog; the view is not told, and channels keeps whatever it
         * held before.
         */
        override fun onError(e: Throwable) {
            activity.loadingDialogShown = false
        }

        override fun onCompleted() {
            activity.loadingDialogShown = false
            // The view gets the presenter's own list object, the same one UnsubscribeObserver
            // removes entries from.
            view.showChannels(channels)
        }

    }

    /**
     * Only completion changes state here; onNext is ignored and an error just shows a message.
     */
    @Suppress("UNCHECKED_CAST")
    class UnsubscribeObserver(
        private val presenter: SubscriptionsPresenter,
        private val content: Video
    ) : Observer<Any?> {
        override fun onNext(o: Any?) {
        }

        override fun onError(e: Throwable) {
            Toast.makeText(context(), AppResources.StringRes.unsubscribed_from_channel_error, Toast.LENGTH_SHORT)
                .show()
        }

        override fun onCompleted() {
            Toast.makeText(context(), AppResources.StringRes.unsubscribed_from_channel, Toast.LENGTH_SHORT).show()
            // Drop the channel whose owner is the source of the unsubscribed content
            val channel = presenter.channels.find { it.owner.id == content.playbackState?.source?.id }
            channel?.let {
                // Example: if the matching channel is at position 2 of five, it is removed there
                // and the view is told index 2, so the list and the view stay in step.
                val index = presenter.channels.indexOf(it)
                presenter.channels.removeAt(index)
                presenter.view?.onChannelRemoved(index)
            }
        }

        private fun context(): Context {
            return presenter.context
        }
    }
}
