/*
 * Shows the content screen. Each subscribe sets the activity title and builds a
 * ContentListPresenter as homeInteractor. It then takes one of three paths: request the data when
 * nothing is loaded, reload through CategoryLoader behind the loading dialog when the theme's
 * refresh.home flag is set, or display the categories already held. CategoryLoader's callback
 * either clears the dialog and reports the service error, or displays the categories and tracks an
 * AppOpenEvent.
 */
package tv.floatleft.flicore.ui.content

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.AppResources
import rx.Subscription
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.AppOpenEvent
import tv.floatleft.flicore.config.getTheme
import tv.floatleft.flicore.ui.dialogs.autoUnsubscribe
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.content.category.ContentListPresenter
import tv.floatleft.flicore.ui.home.HomeScreen

@Keep
class ContentScreen : HomeScreen() {
    companion object {
        const val TAG = "ContentScreen"
    }

    override fun onSubscribe(context: Context?) {
        getBaseActivity()?.title = context?.resources?.getString(AppResources.StringRes.content)
        // A new presenter is built on every subscribe. Both !! calls throw if the repository or
        // session user is null.
        homeInteractor = ContentListPresenter(
                this.getRepository()!!,
                this.getSessionUser()!!,
                categories
        )
        if (isContentLoaded().not()) {
            requestContentData(context)
        } else if (getTheme().refresh.home) {
            // content is already there, but the config asks to load the categories again
            getBaseActivity()?.splashOverlayShown = false
            getBaseActivity()?.loadingDialogShown = true
            // The loader is passed without being invoked, so its Subscription is only created once
            // invoke runs.
            autoUnsubscribe(CategoryLoader())
        } else {
            _displayAllCategoriesContent()
        }

        view
    }


    /**
     * Loads the categories through the interactor and shows them, or the service error if loading fails.
     */
    private inner class CategoryLoader(): () -> Subscription? {
        override fun invoke(): Subscription? {
            // If homeInteractor is unset, this returns null without loading. The callback's second
            // argument is ignored.
            return homeInteractor?.loadInitialPage(categories) { throwable, _ ->
                if(throwable != null) {
                    getBaseActivity()?.loadingDialogShown = false
                    showAndTrackServiceError()
                } else {
                    _displayAllCategoriesContent()
                    Analytics.track(AppOpenEvent(false))
                }
            }
        }
    }


}
