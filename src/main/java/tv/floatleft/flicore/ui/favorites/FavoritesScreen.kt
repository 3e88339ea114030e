/*
 * Shows the user's favorites and handles their two actions. On subscribe it sets the title and
 * binds a lazily built FavoritesPresenter to the view's FavoritesView through attachDetach.
 * Clicking a cell opens a movie springboard for that video. Removing one first asks for
 * confirmation. Then, for a signed-in user, it subscribes a RemoveObserver to the tracker's
 * isInWatchlist stream, or else it opens the account screen.
 */
package tv.floatleft.flicore.ui.favorites

import android.content.Context
import android.support.annotation.Keep
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.dialogs.showDialog
import tv.floatleft.flicore.ui.mvp.attachDetach
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.favorites.presenter.FavoritesPresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep
class FavoritesScreen : BaseScreen<FavoritesScreenView>() {

    /**
     * Built on first use, so activity, session user and dispatcher are read then; later subscribes
     * reuse the same presenter.
     */
    private val favoritesPresenter by lazy {
        FavoritesPresenter(activity as MainActivity, getSessionUser(), getScreenState()?.dispatcher)
    }

    override fun createView(context: Context) = FavoritesScreenView(context)

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        getBaseActivity()?.setTitle(activity.resources.getString(AppResources.StringRes.favorites))
        attachDetach(this, favoritesPresenter).apply { favoritesPresenter.attachView(view.favoritesView) }
    }

    fun onMediaItemCellClicked(content: Video, position: Int) = navigator.d(MovieSpringboardScreen(content))

    fun removeFavorite(favorite: Video) {
        var confirmDialog = DialogPresets.confirmDialog(activity)
                .setTitle("")
                .setMessage(activity.resources.getString(R.string.remove_favorite_dialog_msg))
                .setPositiveText(activity.resources.getString(R.string.remove))
        // Removal goes ahead only for a signed-in user, otherwise the account screen is opened
        confirmDialog.positiveButtonAction = {
            if (favoritesPresenter.isLoggedIn()) {
                // The query runs on the io scheduler and is observed on the main thread; a null
                // tracker skips removal.
                favoritesPresenter.tracker?.isInWatchlist()?.observeOn(AndroidSchedulers.mainThread())?.
                        subscribeOn(Schedulers.io())?.subscribe(FavoritesPresenter.RemoveObserver(favoritesPresenter, favorite))
            } else {
                favoritesPresenter.screen?.navigator?.d(AccountScreen())
            }
        }
        showDialog(confirmDialog.setNegativeText(activity.resources.getString(R.string.cancel)))
    }
}
