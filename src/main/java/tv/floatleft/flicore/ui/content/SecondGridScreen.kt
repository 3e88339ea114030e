package tv.floatleft.flicore.ui.content

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.config.AppConfig
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.LayoutFlag
import tv.floatleft.flicore.ui.custom.adapters.FeaturedRowAdapter
import tv.floatleft.flicore.ui.base.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.base.dialogs.getRepository
import tv.floatleft.flicore.ui.base.dialogs.getSession
import tv.floatleft.flicore.ui.base.dialogs.getSessionUser
import tv.floatleft.flicore.ui.base.dialogs.showResumeConfirmDialog
import tv.floatleft.flicore.ui.grid.GridView
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.home.presenter.SearchPresenter
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.video.VideoPlayerScreen

@Keep
class SecondGridScreen(private var category: Category? = null) : HomeScreen() {
    companion object {
        const val TAG = "SecondGridScreen"
    }

    /**
     * A constructor category becomes the only entry in categories. A null category leaves the
     * inherited categories untouched.
     */
    init {
        category?.let { categories = listOf(it)}
    }

    override fun createView(context: Context?): GridView {
        // Throws if context is null.
        return GridView(context!!)
    }

    override fun onSubscribe(context: Context?) {
        // Grid mode is set to true on every subscribe; GridScreen sets it back to false.
        FeaturedRowAdapter.setGridMode(true)
        getBaseActivity()?.title = context?.resources?.getString(AppResources.StringRes.second_grid_title)
        homeInteractor = SearchPresenter(
            this.getRepository()!!,
            this.getSessionUser()!!,
            categories,
            category
        )
        if (isContentLoaded().not()) {
            requestContentData()
        } else if (AppConfig.dataSettings().reloadSettings().reloadGridScreens()) {
            // content is already there, but the config asks to load it again
            getBaseActivity()?.setSplashOverlayShown(false)
            // The reload shows no loading dialog; only the splash overlay is hidden.
            requestContentData()
        } else {
            _displayAllCategoriesContent()
        }
        view
        // With no session, the flag is posted as logged out.
        EventBus.post(LayoutFlag(getSession()?.isLoggedIn() ?: false))
    }

    /**
     * openSecondHomeScreen takes precedence over playDirectly. With neither set, the movie
     * springboard opens.
     */
    override fun onContentSelected(content: Video, position: Int) {
        if (AppConfig.navigationSettings().contentSelection().openSecondHomeScreen) {
            navigator.d(SecondHomeScreen(content, "SecondGridScreen"))
        } else if (AppConfig.navigationSettings().contentSelection().playDirectly()) {
            homeInteractor?.let {
                it.loadResumePosition(content, { _, position ->
                    selectedContent = content
                    // A null resume position counts as 0.
                    resumePosition = position ?: 0L
                    // A position above zero asks whether to resume or restart. Otherwise the
                    // player opens at 0.
                    if (resumePosition > 0) {
                        showResumeConfirmDialog(this@SecondGridScreen,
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
        if (AppConfig.navigationSettings().menuKey().action() == "favorites") {
            // Without a session the key press is ignored.
            val session = getSession() ?: return
            if (session.isLoggedIn()) {
                // the grid has two items per row
                (categories?.getOrNull(0)?.content?.getOrNull((row * 2) + column) as? Video)?.let {
                    selectedContent = it
                    displayFavoritesPrompt()
                }
            }
        }
    }
}
