/*
 * Home screen variant for user media. On subscribe, a logged-out session skips loading; otherwise
 * the screen sets its title, builds a UserMediaInteractor, then loads content or redisplays
 * content already loaded. Loading chains three callbacks: the authentication check, the category
 * fetch and the initial page load. Each one is wrapped in autoUnsubscribe and starts only after
 * the previous one succeeds. Every failure hides the loading dialog, and full success displays all
 * categories and tracks an app-open event.
 */
package tv.floatleft.flicore.ui.usermedia

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.AppOpenEvent
import tv.floatleft.flicore.ui.dialogs.autoUnsubscribe
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.usermedia.interactor.UserMediaInteractor

@Keep
class UserMediaScreen : HomeScreen() {
    override fun onSubscribe(context: Context?) {
        val session = getSession()
        // Only an existing, logged-out session skips loading; a null session takes the loading
        // branch.
        if (session != null && !session.isLoggedIn) {
            getView()
        } else {
            getBaseActivity()?.setTitle(context?.resources?.getString(R.string.userMedia))

            // A new interactor is built on each subscribe and seeded with the current categories,
            // so a failed trending fetch can fall back to them. The !! calls throw if no
            // repository or session user is available.
            homeInteractor = UserMediaInteractor(getRepository()!!, getSessionUser()!!, categories)

            if (!isContentLoaded()) {
                requestContentData()
            } else {
                _displayAllCategoriesContent()
            }
        }
        getView()
    }

    /**
     * The dialog is raised here; only failure branches below lower it, and the success branch
     * leaves it alone.
     */
    override fun requestContentData(context: Context?) {
        getBaseActivity()?.loadingDialogShown = true

        autoUnsubscribe {
            homeInteractor?.checkAuthentication { err, _ ->
                if (err != null) {
                    getBaseActivity()?.loadingDialogShown = false
                    showAndTrackServiceError()
                } else {
                    autoUnsubscribe {
                        homeInteractor?.fetchItems { error, categories ->
                            this@UserMediaScreen.categories = categories

                            if (error != null) {
                                getBaseActivity()?.loadingDialogShown = false
                                val cause = error.cause
                                // An IllegalStateException cause only calls getView() and reports
                                // no service error.
                                if (cause is IllegalStateException) {
                                    getView()
                                } else {
                                    showAndTrackServiceError()
                                }
                            } else {
                                autoUnsubscribe {
                                    homeInteractor?.loadInitialPage(categories) { err2, _ ->
                                        if (err2 != null) {
                                            getBaseActivity()?.loadingDialogShown = false
                                            showAndTrackServiceError()
                                        } else {
                                            _displayAllCategoriesContent()
                                            // AppOpenEvent(false) is tracked only after all three
                                            // steps succeed.
                                            Analytics.track(AppOpenEvent(false))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "UserMediaScreen"
    }
}
