/*
 * Shows a category grid built on the home screen. When subscribed, it turns the featured adapter
 * out of grid mode, sets the activity title and builds a ChannelsInteractor. It then either reuses
 * loaded content or fetches it, refreshes the navigation menu and posts the login state. Selecting
 * a video opens a second home screen tagged with this screen's TAG.
 */
package tv.floatleft.flicore.ui.channels

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.R
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.config.getTheme
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.LayoutFlag
import tv.floatleft.flicore.ui.channels.interactor.ChannelsInteractor
import tv.floatleft.flicore.ui.custom.adapters.FeaturedRowAdapter
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.grid.GridView
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen

@Keep
public class ChannelsScreen(private var category: Category? = null) : HomeScreen() {

    companion object {

        const val TAG = "GridScreen"

    }

    init {
        // A given category becomes the only entry in categories; with null the inherited list is
        // left as is.
        category?.run { categories = listOf(this) }
    }

    override fun createView(context: Context?): GridView {
        // Throws if context is null, because of the non-null assertion.
        return GridView(context!!)
    }

    override fun onSubscribe(context: Context?) {
        FeaturedRowAdapter.gridMode = false

        (getBaseActivity())?.run {
            title = context?.resources?.getString(R.string.grid)
        }

        // Both getters are asserted non-null, so this throws before any loading if either is
        // missing.
        homeInteractor = ChannelsInteractor(getRepository()!!, getSessionUser()!!, categories, category)

        // Cached content is shown directly unless the config asks grids to reload. In that case
        // the splash overlay is hidden and content is fetched again.
        if (isContentLoaded()) {
            if (getTheme().refresh.grid) {
                getBaseActivity()?.splashOverlayShown = false
                requestContentData()
            } else {
                _displayAllCategoriesContent()
            }
        } else {
            requestContentData()
        }

        view.run {

        }

        getBaseActivity()?.refreshNavigationMenu()

        // Login state defaults to false when there is no session.
        EventBus.post(LayoutFlag(getSession()?.isLoggedIn ?: false))
    }

    override fun onContentSelected(content: Video, categoryIndex: Int) {
        navigator.d(SecondHomeScreen(content, TAG))
    }

}
