/*
 * Drives the subscriptions screen. It builds SubscriptionsScreenView, creates
 * SubscriptionsPresenter from the host MainActivity, the session user and the screen-state
 * dispatcher, and attaches the presenter to the inner list view when the screen is subscribed. A
 * tap on a channel cell navigates to that channel's screen. The unsubscribe action asks for
 * confirmation, then checks login and connectivity before starting the request. The presenter is
 * built on first access, which needs a MainActivity host.
 */
package tv.floatleft.flicore.ui.subscriptions

import android.content.Context
import android.support.annotation.Keep
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.dialogs.showDialog
import tv.floatleft.flicore.ui.dialogs.showNetworkErrorDialog
import tv.floatleft.flicore.ui.mvp.attachDetach
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.subscriptions.presenter.SubscriptionsPresenter
import tv.floatleft.flicore.ui.subscriptions.presenter.SubscriptionsPresenter.UnsubscribeObserver
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen

@Keep
class SubscriptionsScreen : BaseScreen<SubscriptionsScreenView>() {
    /**
     * Lazy so that getActivity() is read on first use, when the screen is subscribed. A
     * non-MainActivity host throws here.
     */
    private val subscriptionsPresenter: SubscriptionsPresenter by lazy {
        val baseActivity: MainActivity = getActivity() as MainActivity
        // If getScreenState() returns null, the presenter receives a null dispatcher.
        SubscriptionsPresenter(baseActivity, getSessionUser(), getScreenState()?.dispatcher)
    }

    override fun createView(context: Context?): SubscriptionsScreenView {
        // A null context throws here.
        return SubscriptionsScreenView(context!!)
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        // The title is set on each subscribe, so returning to this screen restores it.
        getBaseActivity()?.setTitle(getActivity().getResources().getString(R.string.subscriptions))
        // Reading subscriptionsPresenter here builds it if it has not been built yet.
        attachDetach(this, subscriptionsPresenter)
        // The presenter is attached to the inner SubscriptionsListView, not to the screen view.
        subscriptionsPresenter.attachView(view.subscriptionsView)
    }

    fun onMediaItemCellClicked(content: Video, position: Int) {
        // The item must be a Channel; any other Video type throws ClassCastException.
        navigator.d(TubeChannelScreen(content as Channel))
    }

    fun unsubscribe(content: Content) {
        val dialog = DialogPresets.confirmDialog(activity).setTitle("")
                .setMessage(activity.resources.getString(R.string.remove_subscription_dialog_msg))
                .setPositiveText(activity.resources.getString(R.string.unsubscribe_label))
        // Runs only when the user confirms, so every check below happens at that moment, not when
        // the dialog is shown.
        dialog.positiveButtonAction = {
            val presenter = subscriptionsPresenter
            if (presenter.screen?.getSession()?.isLoggedIn == true) {
                val baseActivity = presenter.screen?.getBaseActivity()
                // With no activity or no network connection, a network error dialog is shown and
                // no request is made.
                if (baseActivity != null && DeviceInfo.DeviceHelper.isConnected(baseActivity)) {
                    // content must be a Video, or this cast throws inside the button action.
                    val video = content as Video
                    // isWatched() is the provider's unsubscribe call (the movie springboard's
                    // unsubscribe makes the same call). Runs on the io scheduler and is delivered on
                    // the main thread. A null preferences skips the whole chain.
                    presenter.preferences?.isWatched()?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribeOn(Schedulers.io())
                            ?.subscribe(UnsubscribeObserver(presenter, video))
                } else {
                    presenter.screen?.showNetworkErrorDialog(null)
                }
            } else {
                // Also reached when the screen or session is null, because the login check
                // compares with true.
                presenter.screen?.navigator?.d(AccountScreen())
            }
        }
        // The cancel text is added last, just before the dialog is shown.
        showDialog(dialog.setNegativeText(activity.resources.getString(R.string.cancel)))
    }

}
