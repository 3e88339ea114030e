package tv.floatleft.flicore.ui.viewall

import android.content.Context
import android.support.annotation.Keep
import android.view.KeyEvent
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.AppOpenEvent
import tv.floatleft.flicore.tracking.model.CategoryContentError
import tv.floatleft.flicore.tracking.model.ErrorTemplate
import tv.floatleft.flicore.analytics.tracking.trackPageView
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.base.extensions.autoUnsubscribe
import tv.floatleft.flicore.ui.base.extensions.baseActivity
import tv.floatleft.flicore.ui.base.extensions.closeScreenAction
import tv.floatleft.flicore.ui.base.extensions.getRepository
import tv.floatleft.flicore.ui.base.extensions.getSessionUser
import tv.floatleft.flicore.ui.base.extensions.screenState
import tv.floatleft.flicore.ui.base.extensions.showDialog
import tv.floatleft.flicore.ui.base.extensions.showErrorDialogWithAction
import tv.floatleft.flicore.ui.custom.SelectionListener
import tv.floatleft.flicore.ui.custom.dialog.builder.contentErrorDialog
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.viewall.a.ViewAllInteractor
import tv.floatleft.flicore.ui.viewall.a.ViewAllInteractorImpl

@Keep
class ViewAllScreen(private val viewAll: ViewAll) : BaseScreen<ViewAllView>(), SelectionListener {

    private var viewAllInteractor: ViewAllInteractor? = null
    /**
     * Only the id and name are taken from viewAll.category. Content keeps the constructor's
     * default, and requestContent uses it to decide whether to load.
     */
    private var category: Category = Category(id = viewAll.category.id, name = viewAll.category.name)

    override fun createView(context: Context) = ViewAllView(context, viewAll)

    override fun onResume(context: Context) {
        super.onResume(context)
        // The category name goes into both values, so "Drama" gives "All - Drama" and
        // "/All/Drama". This is sent on every resume, not only the first.
        Analytics.navigationTracker2.pageName("All - ${viewAll.category.name}").path("/All/${viewAll.category.name}").send()
    }

    override fun onSubscribe(context: Context) {
        super.onSubscribe(context)

        // Both lookups are asserted non-null, so subscribing without a repository or session user
        // throws here.
        val resRepo = getRepository(this)!!
        val cRepo = getSessionUser(this)!!

        // A new interactor is built on each subscribe and starts with no loaded category.
        viewAllInteractor = ViewAllInteractorImpl(resRepo, cRepo)

        // This must run after the interactor is assigned. Otherwise the ?. call skips the load and
        // the loading dialog is never hidden.
        requestContent()
    }

    override fun onFocus(index: Int) {
        // Not implemented
    }

    override fun onSeriesSelected(content: Show) {
        Analytics.navigationTracker2.contentName(content.title).pathSegment("Series").pathSegment(content.title).send()
        navigator.d(SeriesSpringboardScreen(content, true))
    }

    override fun onContentSelected(content: Video) {
        Analytics.navigationTracker2.contentName(content.title).pathSegment("Movies").pathSegment(content.title).send()
        navigator.d(MovieSpringboardScreen(content))
    }

    private fun requestContent() {
        // Loads only when there is no content yet. Otherwise the view refreshes with what it has.
        if (category.content.isEmpty()) {
            baseActivity?.isLoadingDialogShown = true
            autoUnsubscribe {
                viewAllInteractor?.loadCategory(category) { failure, _ ->
                    baseActivity?.isLoadingDialogShown = false
                    if (failure != null) {
                        // With name "Drama" and id 12 this is "Drama - 12", tracked under
                        // "/Errors/<title>/<path>/Drama - 12".
                        val title = "${category.name} - ${category.id}"
                        val errorTracker = Analytics.errorTracker2
                        val type = CategoryContentError.NOT_AVAILABLE
                        val template = ErrorTemplate(type.title, "/Errors/${type.title}/${type.path}")
                        trackPageView(errorTracker.tracker, template.title, "${template.path}/$title", null)
                        Analytics.track(AppOpenEvent(true))
                        // With no screenState, no dialog is shown and the screen stays open.
                        screenState?.let {
                            if (it.isAlive()) {
                                val action = closeScreenAction()
                                val dialog = activity.contentErrorDialog.setPositiveText(
                                        activity.resources.getString(R.string.error_ok))
                                // Dismissing the dialog runs closeScreenAction, so leaving the
                                // dialog also closes the screen.
                                dialog.onDismiss = action
                                showDialog(dialog)
                            } else {
                                showErrorDialogWithAction(closeScreenAction())
                            }
                        }
                    } else {
                        view?.refresh()
                    }
                }
            }
        } else {
            view?.refresh()
        }
    }

    /**
     * MENU and BACK are consumed. Any other key returns false so it is handled elsewhere.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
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

    /**
     * Key-up events are never consumed.
     */
    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

}
