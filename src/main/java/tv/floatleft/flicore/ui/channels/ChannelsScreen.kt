package tv.floatleft.flicore.ui.channels

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.R
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.config.FliConfig
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.LayoutFlag
import tv.floatleft.flicore.ui.channels.interactor.ChannelsInteractor
import tv.floatleft.flicore.ui.custom.adapters.FeaturedRowAdapter
import tv.floatleft.flicore.ui.base.dialogs.baseActivity
import tv.floatleft.flicore.ui.base.dialogs.repository
import tv.floatleft.flicore.ui.base.dialogs.session
import tv.floatleft.flicore.ui.base.dialogs.sessionUser
import tv.floatleft.flicore.ui.grid.GridView
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen

/**
 * Keeps this class from being removed or renamed when the code is shrunk.
 */
@Keep
public class ChannelsScreen(private var category: Category? = null) : HomeScreen() {

    companion object {

        /**
         * Passed to SecondHomeScreen to identify the screen content was opened from.
         */
        const val TAG = "GridScreen"

    }

    init {
        // A given category becomes the only entry in categories before the interactor is built.
        category?.run { categories = listOf(this) }
    }

    override fun createView(context: Context?): GridView {
        // Throws if the context is null.
        return GridView(context!!)
    }

    override fun onSubscribe(context: Context?) {
        FeaturedRowAdapter.gridMode = false

        (baseActivity)?.run {
            title = context?.resources?.getString(R.string.grid)
        }

        // Throws if repository or sessionUser is null.
        setHomeInteractor(ChannelsInteractor(repository!!, sessionUser!!, categories, category))

        // Cached content is shown directly unless the splash overlay is configured on home. In
        // that case the overlay is hidden and content is fetched again.
        if (isContentLoaded) {
            if (FliConfig.features.splashOverlay.isShownOnHome) {
                baseActivity?.setSplashOverlayShown(false)
                requestContentData()
            } else {
                _displayAllCategoriesContent()
            }
        } else {
            requestContentData()
        }

        view.run {

        }

        baseActivity?.refreshNavigationMenu()

        // Reports false when there is no session.
        EventBus.post(LayoutFlag(session?.isLoggedIn ?: false))
    }

    override fun onContentSelected(content: Video, categoryIndex: Int) {
        navigator.d(SecondHomeScreen(content, TAG))
    }

}
