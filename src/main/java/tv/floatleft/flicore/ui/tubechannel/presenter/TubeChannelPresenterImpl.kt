/*
 * Shows one channel and its queued videos. When the view attaches, the presenter shows the stored
 * channel, raises the activity's loading dialog and fetches queued videos on the IO scheduler. The
 * results arrive on the main thread at the inner observer, which passes them to the view and
 * lowers the dialog. The subscription is kept so that detach can cancel it.
 */
package tv.floatleft.flicore.ui.tubechannel.presenter

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.mvp.Attachable
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen
import tv.floatleft.flicore.ui.tubechannel.view.TubeChannelView

class TubeChannelPresenterImpl(val activity: MainActivity, private val channelRepository: ContentRepository?) : BasePresenter<TubeChannelView>(activity), Attachable<TubeChannelScreen?>, TubeChannelPresenter {
    private var screen: TubeChannelScreen? = null
    /**
     * This class never assigns it, so it must be set before the view attaches; otherwise
     * showChannel receives null.
     */
    var tubeChannel: Channel? = null
    private var subscription: Subscription? = null

    override fun attach(screen: TubeChannelScreen?) {
        this.screen = screen
    }

    override fun detach(binding: TubeChannelScreen?) {
        // The reference is cleared after cancelling so that a repeated detach does not pass the
        // same subscription again.
        cancelLoad(subscription, activity)
        subscription = null
    }

    override fun onViewAttached(view: TubeChannelView) {
        super.onViewAttached(view)

        val channel = this.tubeChannel

        activity.loadingDialogShown = true
        view.showChannel(channel)

        // If there is no repository, nothing is fetched and subscription stays null.
        subscription = channelRepository?.fetchQueuedContent()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(TubeChannelObserver())
    }

    inner class TubeChannelObserver : Observer<List<Video>> {
        override fun onNext(videos: List<Video>) {
            view?.showChannels(videos)
        }

        /**
         * Errors only lower the dialog and print the trace; the view is not told.
         */
        override fun onError(e: Throwable?) {
            activity.loadingDialogShown = false
            e?.printStackTrace()
        }

        override fun onCompleted() {
            activity.loadingDialogShown = false
        }
    }
}
