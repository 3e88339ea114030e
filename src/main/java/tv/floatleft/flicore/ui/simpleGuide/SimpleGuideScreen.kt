/*
 * Runs a channel guide screen. On subscribe, when license validation is on, it takes the country
 * from the session profile and loads menu options and channel details; a country picked in the
 * view then loads that country's guide. A lazily built GuideDataSource supplies all data, and its
 * callbacks fill the view, toggle the base activity's loading dialog and send analytics, sharing
 * the guide, brand and menu picker fields.
 */
package tv.floatleft.flicore.ui.simpleGuide

import android.content.Context
import android.os.Handler
import android.support.annotation.Keep
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.Spinner
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getSession
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.custom.transition.slideOverTransition
import tv.floatleft.flicore.ui.navigationmenu.MenuScreen
import tv.floatleft.flicore.ui.simpleGuide.data.DefaultGuideDataSource
import tv.floatleft.flicore.ui.simpleGuide.data.GuideDataSource

@Keep
class SimpleGuideScreen : BaseScreen<SimpleGuideView>() , CountrySelectionListener {

    private var currentOrientation: Int = 0
    var navigationMenuExit = false
    /**
     * Replaced by each loaded guide; the current value is also sent to loadGuide and to each new
     * view.
     */
    private var guide: Channel2 = Channel2()
    private var guide_menu_picker: List<String> = listOf()
    private val guideHandler: Handler = Handler()
    private var country = ""
    /**
     * Channel code from the details load, used in analytics paths; it stays empty until that load
     * succeeds, so an earlier parse tracks "/Schedule/".
     */
    private var brand = ""

    /**
     * Built on first use; both the repository and the session user must be non-null at that point,
     * or the !! throws.
     */
    private val guideInteractor: GuideDataSource by lazy {
        val repository = getRepository()!!
        DefaultGuideDataSource(repository, getSessionUser()!!)
    }

    /**
     * Returning false from both key handlers leaves every key event unhandled by this screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * Needs a non-null context; the view gets the current guide and this screen as its country
     * listener.
     */
    override fun createView(context: Context?): SimpleGuideView? = SimpleGuideView(context!!, guide, this)

    companion object {
        const val TAG = "SimpleGuideScreen"
    }

    private fun loadGuideContent(countryName: String) {
        getBaseActivity()?.loadingDialogShown = true
        guideInteractor.loadGuide(guide,countryName) { error, loadedGuide ->
            if (error != null) {
                showNoGuide()
                return@loadGuide
            }
            loadedGuide?.let {
                guide = it
                parseGuideData(it)
                // The loading dialog is hidden here when a guide arrives, and by showNoGuide on each
                // failed or empty load; close and onUnsubscribe also hide it.
                getBaseActivity()?.loadingDialogShown = false
                guideHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /** No guide to show: the loads that failed or came back empty end here, so the loading dialog goes too. */
    private fun showNoGuide() {
        getView()?.showNoGuide()
        getBaseActivity()?.loadingDialogShown = false
    }

    /**
     * Empties the picker list before the request, so a failed load leaves no stale options in the
     * field.
     */
    private fun loadGuideMenuOptions() {
        getBaseActivity()?.loadingDialogShown = true
        guide_menu_picker = emptyList()
        guideInteractor.loadMenuOptions { error, menuList ->
            if (error != null) {
                showNoGuide()
                return@loadMenuOptions
            }
            menuList?.let {
                guide_menu_picker = it
                parseGuideMenuOptionsData(it)
                guideHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * The details map must hold channelCode and channelColor as strings, or getValue or the cast
     * throws; the colour is applied only while a view exists.
     */
    private fun loadGuideOtherDetails() {
        getBaseActivity()?.loadingDialogShown = true
        guide_menu_picker = emptyList()
        guideInteractor.loadOtherOptions { error, map ->
            if (error != null) {
                showNoGuide()
                return@loadOtherOptions
            }
            map?.let {
                brand = map.getValue("channelCode") as String
                val guideView = getView()
                if (guideView != null) {
                    val color = map.getValue("channelColor") as String
                    guideView.guideViewAdapter?.onNowCellColor = color
                }
            }
        }
    }

    /**
     * When the navigation menu is enabled and navigator.b() is true, it sets navigationMenuExit
     * and returns false; otherwise it closes the screen and returns true.
     */
    override fun handleBack(): Boolean {
        if (getNavigation().navigationMenu.enabled && navigator.b()) {
            navigationMenuExit = true
            return false
        } else {
            close()
            return true
        }
    }

    private fun exitOnUnSubscribe(): Boolean {
        return getNavigation().navigationMenu.enabled
            && (navigationMenuExit || view.resources.configuration.orientation == currentOrientation)
    }

    /**
     * Without license validation no menu or details load starts and country stays empty; the
     * orientation and the screen view are recorded either way.
     */
    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        if (FLIConfig.getInstance().licenseValidation) {
            country = getSession()?.profile?.displayName ?: ""
            getView().countryName = country
            loadGuideMenuOptions()
            loadGuideOtherDetails()
        }
        currentOrientation = view.resources.configuration.orientation
        trackScreenView()
    }
    private fun trackScreenView() {
        Analytics.navigationTracker.setPath("/Schedule").setTitle("Schedule").track()
    }

    /**
     * With items, it shows the list, hides no_guide and scrolls to currentIndex; with no items, it
     * calls the view's own showNoGuide, which leaves the dialog flag alone. Analytics fire either
     * way.
     */
    private fun parseGuideData(guideData: Channel2?) {
        guideData?.let {
            if (it.items.isNotEmpty()) {
                getView()?.apply {
                    findViewById<ExpandableListView>(R.id.guide_expandableListView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.no_guide).visibility = View.INVISIBLE
                    guideViewAdapter?.setGuideItems(it.items.toList())
                }
                getView()?.setStartIndex(it.currentIndex)
            } else {
                getView()?.showNoGuide()
            }
            Analytics.navigationTracker.setPath("/Schedule/" + brand).setTitle("Display LSG").track()
        }
    }

    /**
     * A non-empty list becomes the view's menuOptions and the spinner's adapter; an empty one goes
     * to the screen's showNoGuide, which also hides the loading dialog.
     */
    private fun parseGuideMenuOptionsData(menuList: List<String>?) {
        menuList?.let { options ->
            if (options.isNotEmpty()) {
                getView()?.apply {
                    menuOptions = options
                    val dataAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, options)
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    findViewById<Spinner>(R.id.guide_menu_picker).adapter = dataAdapter
                }
            } else {
                showNoGuide()
            }
            Analytics.navigationTracker.setPath("/Schedule/" + brand).setTitle("Display LSG").track()
        }
    }

    /**
     * Hides the dialog, clears the analytics user and drops pending handler work so nothing runs
     * after the screen leaves.
     */
    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        getBaseActivity()?.loadingDialogShown = false
        Analytics.navigationTracker.user = null
        guideHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Routes to the home menu screen under the same condition handleBack checks; otherwise
     * navigator.slideOverTransition().c() is called.
     */
    fun close() {
        getBaseActivity()?.loadingDialogShown = false
        if (getNavigation().navigationMenu.enabled && navigator.b()) {
            getBaseActivity()?.onOptionSelected(MenuScreen.HomeScreen)
        } else {
            navigator.slideOverTransition().c()
        }
    }



    override fun onCountrySelected(country: String) {
        getView().countryName = country
        loadGuideContent(country)
    }
}
