/*
 * Shows one category as a second grid driven by MovieGridPresenter. The optional constructor
 * category becomes the only entry of categories, which the presenter receives and onMenuKey reads
 * at index 0. Subscribing sets the shared FeaturedRowAdapter.gridMode flag to true, creates the
 * presenter, then requests, reloads or redisplays content and posts the login state as a
 * LayoutFlag. Video selection follows the navigation config with the same resume check as
 * GridScreen, and the menu key can raise the favorites prompt.
 */
package tv.floatleft.flicore.ui.content

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.R
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.config.getTheme
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.LayoutFlag
import tv.floatleft.flicore.ui.custom.adapters.FeaturedRowAdapter
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.dialogs.showResumeConfirmDialog
import tv.floatleft.flicore.ui.grid.GridView
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.home.presenter.MovieGridPresenter
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

@Keep
class SecondGridScreen(private var category: Category? = null) : HomeScreen() {
    companion object {
        const val TAG = "SecondGridScreen"
    }

    init {
        category?.let { categories = listOf(it)}
    }

    override fun createView(context: Context?): GridView {
        return GridView(context!!)
    }

    override fun onSubscribe(context: Context?) {
        // GridScreen sets this flag back to false, so whichever screen subscribed last decides its
        // value.
        FeaturedRowAdapter.gridMode = true
        getBaseActivity()?.title = context?.resources?.getString(AppResources.StringRes.second_grid_title)
        homeInteractor = MovieGridPresenter(
            this.getRepository()!!,
            this.getSessionUser()!!,
            categories,
            category
        )
        // refresh.grid is the same theme flag GridScreen reads, so setting it makes both screens
        // reload.
        if (isContentLoaded().not()) {
            requestContentData()
        } else if (getTheme().refresh.grid) {
            // content is already there, but the config asks to load it again
            getBaseActivity()?.splashOverlayShown = false
            requestContentData()
        } else {
            _displayAllCategoriesContent()
        }
        view
        EventBus.post(LayoutFlag(getSession()?.isLoggedIn ?: false))
    }

    override fun onContentSelected(content: Video, position: Int) {
        // The second home screen is chosen over the player when both flags are set. With neither
        // set, a MovieSpringboardScreen is built.
        if (getNavigation().contentSelection.goToSecondHomeScreen) {
            navigator.d(SecondHomeScreen(content, "SecondGridScreen"))
        } else if (getNavigation().contentSelection.goToVideoPlayer) {
            homeInteractor?.let {
                it.getResumePosition(content, { _, position ->
                    selectedContent = content
                    // The stored position is 0 when none is kept.
                    resumePosition = position
                    // Only a positive position asks whether to resume. Otherwise the player opens
                    // with the stored position.
                    if (resumePosition > 0) {
                        showResumeConfirmDialog(
                            this@SecondGridScreen::onResumeOrRestartDecision, null)
                    } else {
                        openScreenOrAccountScreen(content, VideoPlayerScreen(content, resumePosition))
                    }
                })
            }
        } else {
            navigator.d(MovieSpringboardScreen(content, "SecondGridScreen"))
        }
    }

    override fun onMenuKey(row: Int, column: Int) {
        // The prompt needs the config string to equal favorites exactly and the user to be logged
        // in. With no session, the method returns early.
        if (getNavigation().menuKeyPrompt.display == "favorites") {
            val session = getSession() ?: return
            if (session.isLoggedIn) {
                // the grid has the configured number of items per row
                (categories?.getOrNull(0)?.content?.getOrNull((row * activity.resources.getInteger(R.integer.secondGridColumns)) + column) as? Video)?.let {
                    selectedContent = it
                    displayFavoritesPrompt()
                }
            }
        }
    }
}
