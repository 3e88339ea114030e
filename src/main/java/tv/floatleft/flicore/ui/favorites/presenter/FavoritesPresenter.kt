/*
 * Shows the user's favorite videos. If a session reports a login when the view attaches, all
 * content is fetched from the repository on an IO thread, and LoadObserver stores it in favorites
 * and hands it to the view on completion. Otherwise the loading dialog is hidden and AccountScreen
 * is passed to the navigator. RemoveObserver handles the end of a removal stream: it shows a toast
 * and drops the matching video from favorites. detach passes the live subscription to cancelLoad
 * and then forgets it.
 */
package tv.floatleft.flicore.ui.favorites.presenter

import android.widget.Toast
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.playback2.PlaybackProvider
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.favorites.FavoritesScreen
import tv.floatleft.flicore.ui.favorites.view.FavoritesView
import tv.floatleft.flicore.ui.mvp.Attachable
import tv.floatleft.flicore.ui.mvp.BasePresenter

class FavoritesPresenter(val activity: MainActivity,
                         private val repository: ContentRepository?,
                         val tracker: PlaybackProvider?) : BasePresenter<FavoritesView>(activity), Attachable<FavoritesScreen?>, FavoritesPresenterContract {

    @JvmField
    var screen: FavoritesScreen? = null
    /**
     * LoadObserver replaces this list and RemoveObserver shrinks it in place, so positions given
     * to the view index into it.
     */
    var favorites: MutableList<Video> = mutableListOf()
    /**
     * Kept so detach can cancel a load that is still running; it is null when no load was started.
     */
    private var subscription: Subscription? = null

    override fun attach(screen: FavoritesScreen?) {
        this.screen = screen
    }

    override fun attachView(view: FavoritesView) {
        super.attachView(view)
        // Hidden again by LoadObserver on error or completion, or when not logged in or detached.
        activity.loadingDialogShown = true

        // False whenever setScreen has not been called yet or any link in the chain is null, so
        // call attach before attachView.
        if (isLoggedIn()) {
            // The fetch is subscribed on the IO scheduler, and the callbacks run on the main
            // thread so the observer can update the dialog and the view.
            subscription = repository?.fetchAllContent()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(LoadObserver(this))
        } else {
            activity.loadingDialogShown = false
            screen?.navigator?.d(AccountScreen())
        }
    }

    override fun detach(screen: FavoritesScreen?) {
        cancelLoad(subscription, activity)
        subscription = null
    }

    /**
     * A null screen or session counts as logged out.
     */
    fun isLoggedIn(): Boolean = screen?.getSession()?.isLoggedIn ?: false

    class LoadObserver(private val presenter: FavoritesPresenter) : Observer<Any> {

        override fun onNext(results: Any?) {
            // Each non-null emission replaces the whole list, and a null emission keeps the
            // previous one.
            val result = results as MutableList<Video>?
            if (result != null) {
                presenter.favorites = result
            }
        }

        override fun onError(e: Throwable) {
            // On error the view is not updated and favorites keeps its earlier contents.
            presenter.activity.loadingDialogShown = false
        }

        override fun onCompleted() {
            presenter.activity.loadingDialogShown = false
            // The view gets the list only on completion, so after several emissions it sees only
            // the last non-null one.
            presenter.view?.showFavorites(presenter.favorites)
        }

    }

    class RemoveObserver(private val presenter: FavoritesPresenter, private val video: Video) : Observer<Any> {

        override fun onNext(results: Any?) {
            //no-op
        }

        override fun onError(e: Throwable) {
            Toast.makeText(presenter.context, AppResources.StringRes.remove_favorites_error, Toast.LENGTH_SHORT).show()
        }

        override fun onCompleted() {
            Toast.makeText(presenter.context, AppResources.StringRes.remove_favorites_success, Toast.LENGTH_SHORT).show()
            // Only non-blank, equal contentIds match, so a video with a blank id is never removed.
            // This local shadows the constructor's video from here on.
            val video = presenter.favorites.find { !it.contentId.isBlank() && !video.contentId.isBlank() && it.contentId == video.contentId }
            if (video != null) {
                // Example: with favorites [A, B, C], removing B gives index 1, the list becomes
                // [A, C], and the view gets onItemRemoved(1).
                val index = presenter.favorites.indexOf(video)
                presenter.favorites.removeAt(index)
                presenter.view?.onItemRemoved(index)
            }
        }

    }
}
