/*
 * Shows every item of one category as a poster grid, loading the content first when the screen's
 * copy of the category has none. onSubscribe builds the interactor and calls requestContent.
 * requestContent shows the loading dialog and starts the load. On success it stores the loaded
 * category and refreshes the view. On failure it tracks an error and shows a dialog that closes
 * the screen. The view reads the category field when it refreshes, and it sends grid selections
 * back here, where they are tracked and lead to a springboard screen.
 */
package tv.floatleft.flicore.ui.viewall

import android.content.Context
import android.support.annotation.Keep
import android.view.KeyEvent
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.AppOpenEvent
import tv.floatleft.flicore.tracking.model.CategoryContentError
import tv.floatleft.flicore.tracking.model.ErrorTemplate
import tv.floatleft.flicore.tracking.model.trackPageView
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.info.DeviceInfo
import tv.floatleft.flicore.ui.custom.SelectionListener
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.dialogs.autoUnsubscribe
import tv.floatleft.flicore.ui.dialogs.closeScreenAction
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.dialogs.showDialog
import tv.floatleft.flicore.ui.dialogs.showErrorDialogWithAction
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.viewall.interactor.ViewAllInteractor
import tv.floatleft.flicore.ui.viewall.interactor.ViewAllInteractorImpl

@Keep
class ViewAllScreen(private val viewAll: ViewAll) : BaseScreen<ViewAllView>(), SelectionListener {

    /**
     * Null until onSubscribe sets it, and requestContent reaches it only through a safe call.
     */
    private var viewAllInteractor: ViewAllInteractor? = null
    /**
     * Only the id and name are taken from viewAll.category. Content keeps the constructor's
     * default, and requestContent uses it to decide whether to load. The view lists its content.
     */
    internal var category: Category = Category(contentId = viewAll.category.contentId, title = viewAll.category.title)

    override fun createView(context: Context) = ViewAllView(context, viewAll)

    override fun onResume(context: Context) {
        super.onResume(context)
        // With a category titled Drama, this tracks the title All - Drama and the path /All/Drama,
        // and the selection handlers later add to that path.
        Analytics.navigationTracker.setTitle("All - ${viewAll.category.title}").setPath("/All/${viewAll.category.title}").track()
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        // Both !! throw if the repository or the session user is missing. The interactor has to
        // exist before requestContent runs, because that call goes through the nullable field.
        val resRepo = getRepository()!!
        val cRepo = getSessionUser()!!

        viewAllInteractor = ViewAllInteractorImpl(resRepo, cRepo)

        requestContent()
    }

    override fun onFocus(index: Int) {
        // Not implemented
    }

    override fun onSeriesSelected(content: Show) {
        // Appends Series and the show's title to the tracker's current path before handing the
        // series springboard to the navigator.
        Analytics.navigationTracker.setTitle(content.title).appendPath("Series").appendPath(content.title).track()
        navigator.d(SeriesSpringboardScreen(content, true))
    }

    override fun onContentSelected(content: Video) {
        Analytics.navigationTracker.setTitle(content.title).appendPath("Movies").appendPath(content.title).track()
        navigator.d(MovieSpringboardScreen(content))
    }

    private fun requestContent() {
        // Empty content means nothing has been loaded yet, so a fresh screen loads while a screen
        // that already holds content only redraws.
        if (category.content.isEmpty()) {
            getBaseActivity()?.loadingDialogShown = true
            autoUnsubscribe {
                viewAllInteractor?.loadCategory(category) { failure, loaded ->
                    getBaseActivity()?.loadingDialogShown = false
                    // The loading dialog is hidden above for both outcomes. On failure, a category
                    // titled Drama with id 42 is tracked as a page view at the template path
                    // followed by /Drama - 42.
                    if (failure != null) {
                        val title = "${category.title} - ${category.contentId}"
                        val errorTracker = Analytics.errorTracker
                        val type = CategoryContentError.NOT_AVAILABLE
                        val template = ErrorTemplate(type.title, "/Errors/${type.title}/${type.path}")
                        errorTracker.tracker.trackPageView(template.title, "${template.path}/$title", null)
                        Analytics.track(AppOpenEvent(true))
                        // No dialog appears when there is no screen state. Both dialogs close this
                        // screen when dismissed, and connectivity only decides which message is
                        // shown.
                        getScreenState()?.let {
                            if (DeviceInfo.isConnected(it)) {
                                val action = closeScreenAction()
                                val dialog = DialogPresets.contentErrorDialog(activity).setPositiveText(
                                        activity.resources.getString(R.string.error_ok))
                                dialog.dismissAction = action
                                showDialog(dialog)
                            } else {
                                showErrorDialogWithAction(DialogPresets.networkErrorDialog(activity).apply { dismissAction = closeScreenAction() })
                            }
                        }
                    } else {
                        // A null result, from a load that emitted nothing, keeps the current
                        // category, and the view is still redrawn.
                        loaded?.let { category = it }
                        view?.refresh()
                    }
                }
            }
        } else {
            view?.refresh()
        }
    }

    /**
     * Menu and back are consumed here, and any other key returns false so it stays unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                navigator.d(OptionsScreen())
                true
            }
            KeyEvent.KEYCODE_BACK -> {
                activity.onBackPressed()
                true
            }
            else -> false
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

}
