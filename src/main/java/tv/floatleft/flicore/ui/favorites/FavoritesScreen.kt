package tv.floatleft.flicore.ui.favorites

import android.content.Context
import android.support.annotation.Keep
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.BaseActivity
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.base.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.base.dialogs.getScreenState
import tv.floatleft.flicore.ui.base.dialogs.showDialog
import tv.floatleft.flicore.ui.base.mvp.attachDetach
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.favorites.presenter.FavoritesPresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep
class FavoritesScreen : BaseScreen<FavoritesScreenView>() {

    /**
     * Built on first use, so the activity and screen state are read then rather than at
     * construction.
     */
    private val favoritesPresenter by lazy {
        FavoritesPresenter(activity as BaseActivity, getScreenState()?.activityTracker, getScreenState()?.dispatcher)
    }

    override fun createView(context: Context) = FavoritesScreenView(context)

    override fun onSubscribe(context: Context) {
        super.onSubscribe(context)
        getBaseActivity()?.setTitle(activity.resources.getString(AppResources.StringRes.favorites))
        attachDetach(favoritesPresenter).apply { favoritesPresenter.attachView(view.favoritesView) }
    }

    /**
     * Opens the movie springboard for the clicked item.
     */
    fun onMediaItemCellClicked(content: Video, position: Int) = navigator.d(MovieSpringboardScreen(content))

    fun removeFavorite(favorite: Video) {
        var confirmDialog = DialogPresets.confirmDialog(activity)
                .title("")
                .message(activity.resources.getString(AppResources.StringRes.remove_favorite_dialog_msg))
                .positiveText(activity.resources.getString(AppResources.StringRes.remove))
        // Removal goes ahead only for a signed-in user, otherwise the account screen is opened
        confirmDialog.positiveButtonAction = {
            if (favoritesPresenter.isLoggedIn) {
                // The check runs on the io scheduler, and RemoveObserver gets its result on the
                // main thread.
                favoritesPresenter.tracker?.isInWatchlist()?.observeOn(AndroidSchedulers.mainThread())?.
                        subscribeOn(Schedulers.io())?.subscribe(tv.floatleft.flicore.ui.favorites.presenter.RemoveObserver(favorite))
            } else {
                favoritesPresenter.screen?.navigator?.d(AccountScreen())
            }
        }
        // The cancel label is added here, and the dialog returned by negativeText is the one
        // shown.
        showDialog(confirmDialog.negativeText(activity.resources.getString(AppResources.StringRes.cancel)))
    }
}
