/*
 * Checks the browse screens shown inside MobileActivity against data served by the local
 * StubServer. Each test gets a fresh server and activity, shows a screen with show, and uses
 * waitFor to wait until an adapter reaches an expected count. It then binds rows through bound,
 * clicks them or reads them. Several tests first fetch a brand's categories through the
 * application's content repository and block on the result, so the screens read data that is
 * already loaded. gridCells and titles factor out the layout both grid screens share: one outer
 * row whose nested RecyclerView holds the cells.
 */
package tv.floatleft.flicore.ui.channels

import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import com.tortarix.magellan.Screen
import com.tortarix.magellan.ScreenView
import com.tortarix.magellan.support.SingleActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.bound
import tv.floatleft.flicore.ui.waitFor
import tv.floatleft.flicore.ui.stubDataCopy
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.content.GridScreen
import tv.floatleft.flicore.ui.content.SecondGridScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.simpleGuide.SimpleGuideScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen
import tv.floatleft.flicore.ui.viewall.ViewAllScreen

/** The browse screens in the launcher activity, behind the licence facade, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BrowseScreensTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theChannelsGridOpensABrandsHomeWithItsRows() {
        // The outer list has one row per brand, and the test expects exactly one.
        val grid = show(ChannelsScreen()).findViewById<RecyclerView>(R.id.rowListGrid)
        waitFor("brand tiles") { grid.adapter?.itemCount == 1 }
        // bound gives the view bound at position 0; its nested gridContent list holds that brand's
        // cells.
        val cells = grid.adapter!!.bound(grid, 0).findViewById<RecyclerView>(R.id.gridContent)
        // The nested grid's span count must follow the columns integer resource, so changing that
        // resource moves this expectation with it.
        assertEquals(activity.resources.getInteger(R.integer.columns), (cells.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, cells.adapter!!.itemCount)

        // The click must open the brand's home, and the cast on the next lines fails with
        // ClassCastException if it opens any other screen type.
        cells.adapter!!.bound(cells, 0).performClick()
        idle()
        val home = SingleActivity.c().a() as SecondHomeScreen
        val rows = home.view.findViewById<RecyclerView>(R.id.rowList)
        // Two rows are expected, one for each of the two categories whose titles and content sizes
        // (2 and 3) are checked next.
        waitFor("the brand's rows") { rows.adapter?.itemCount == 2 }
        assertEquals(listOf("Featured", "New Episodes"), home.categories!!.map { it.title })
        assertEquals(listOf(2, 3), home.categories!!.map { it.content.size })
    }

    @Test
    fun theGridsListTheBrandsSeriesAndMoviesInTheirColumnsAndACellOpensItsSpringboard() {
        // Blocking on the result means the categories are loaded before the grid screens read
        // them; single() fails unless exactly one item is emitted.
        app().contentRepository!!.fetchCategories("Syfy").toBlocking().single()
        // The grid lists the brand's series (not a playlist), in R.integer.columns columns.
        val series = gridCells(GridScreen(), 2)
        assertEquals(activity.resources.getInteger(R.integer.columns), (series.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Night Signal", "Hollow Tide"), titles(series))
        // The first cell, Night Signal, must open the series springboard.
        series.adapter!!.bound(series, 0).performClick()
        idle()
        assertTrue(SingleActivity.c().a() is SeriesSpringboardScreen)

        // The second grid lists its active movies in R.integer.secondGridColumns columns.
        val movies = gridCells(SecondGridScreen(), 1)
        assertEquals(activity.resources.getInteger(R.integer.secondGridColumns), (movies.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Orbit Line"), titles(movies))
        movies.adapter!!.bound(movies, 0).performClick()
        idle()
        assertTrue(SingleActivity.c().a() is MovieSpringboardScreen)
    }

    /**
     * Shows the screen, waits until its outer grid holds exactly one row, and asserts the nested
     * cell count before it returns. Callers therefore get a list already known to hold count
     * cells.
     */
    private fun gridCells(screen: HomeScreen, count: Int): RecyclerView {
        val grid = show(screen).findViewById<RecyclerView>(R.id.rowListGrid)
        waitFor("the grid row") { grid.adapter?.itemCount == 1 }
        val cells = grid.adapter!!.bound(grid, 0).findViewById<RecyclerView>(R.id.gridContent)
        assertEquals(count, cells.adapter!!.itemCount)
        return cells
    }

    /**
     * Binds each cell in turn and reads its title, so the result follows adapter order.
     */
    private fun titles(cells: RecyclerView) =
        (0 until cells.adapter!!.itemCount).map { cells.adapter!!.bound(cells, it).findViewById<TextView>(R.id.title).text.toString() }

    @Test
    fun viewAllListsTheCategoryAndAFailedLoadShowsTheContentError() {
        app().contentRepository!!.fetchCategories("Syfy").toBlocking().single()
        // The category is picked by its content id, and three items are expected for it.
        val cells = show(ViewAllScreen(ViewAll(Category(contentId = "pl-syfy-new", title = "New Episodes")))).findViewById<RecyclerView>(R.id.gridContent)
        waitFor("the category's items") { cells.adapter?.itemCount == 3 }
        assertEquals("New Episodes", (SingleActivity.c().a() as ViewAllScreen).view.findViewById<TextView>(R.id.gridLabel).text)

        // A second ViewAllScreen for an id the server does not serve; its failed load must put
        // exactly one dialog into the dialog container.
        show(ViewAllScreen(ViewAll(Category(contentId = "pl-missing", title = "Missing"))))
        val dialogs = activity.findViewById<ViewGroup>(R.id.dialog_container)
        val title = activity.getString(R.string.content_error_title)
        // Both conditions must hold in the same poll: a single dialog, and its title equal to the
        // content_error_title string.
        waitFor("the content error dialog") { dialogs.childCount == 1 && dialogs.findViewById<TextView>(R.id.overlayDialogTitle)?.text == title }
        // Its button closes the failed screen.
        dialogs.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        idle()
        // After the button, the screen checked must be a ViewAllScreen whose grid still holds
        // three items, so it is the first screen and not the failed one.
        assertTrue(SingleActivity.c().a() is ViewAllScreen && (SingleActivity.c().a() as ViewAllScreen).view.findViewById<RecyclerView>(R.id.gridContent).adapter?.itemCount == 3)
    }

    @Test
    fun theSimpleGuideListsTheChosenCountrysScheduleFromTheCurrentEntry() {
        app().contentRepository!!.fetchCategories("Syfy").toBlocking().single()
        val view = show(SimpleGuideScreen())
        val picker = view.findViewById<Spinner>(R.id.guide_menu_picker)
        waitFor("the country list") { picker.adapter?.count == 1 }
        // Selects position 0, the only entry the wait above allows, by calling the listener
        // directly; the row view is passed as null and the id as 0.
        picker.onItemSelectedListener!!.onItemSelected(picker, null, 0, 0)
        val list = view.findViewById<ExpandableListView>(R.id.guide_expandableListView)
        waitFor("the schedule") { (list.expandableListAdapter?.groupCount ?: 0) > 0 }
        assertEquals(View.VISIBLE, list.visibility)
        val first = list.expandableListAdapter.getGroup(0) as tv.floatleft.flicore.data.domain.ScheduleEntry
        // The first group being live shows that the schedule starts at the current entry.
        assertTrue(first.live)
    }

    @Test
    fun aBrandWhoseGuideIsMissingShowsNoGuideAndNoLoadingDialog() {
        // The stand-in again, from a copy of its data without Syfy's schedule: that guide answers 404.
        server.stop()
        // The edit goes to a copy, so the default data that other tests serve stays unchanged.
        val data = stubDataCopy()
        // Replaces every occurrence of one quoted key in the catalogue copy with another value.
        File(data, "content-catalogue.json").run { writeText(readText().replace("\"syvd\"", "\"gone\"")) }
        System.setProperty("stub.data", data.path)
        // The property is set only around startServer and is cleared in finally, so later tests
        // get the default data even if the start throws.
        server = try { startServer() } finally { System.clearProperty("stub.data") }
        app().contentRepository!!.fetchCategories("Syfy").toBlocking().single()
        val view = show(SimpleGuideScreen())
        waitFor("the no-guide state") { view.findViewById<View>(R.id.no_guide).visibility == View.VISIBLE }
        // Besides the no-guide view, the loading dialog must not be left showing after the failed
        // guide.
        assertFalse(activity.loadingDialogShown)
    }

    @Test
    fun aTubeChannelWithNothingQueuedShowsItsOwnerAnEmptyListAndDropsTheLoadingDialog() {
        // Its attach shows the loading dialog; the client keeps no queue, so the fetch completes with nothing.
        val view = show(TubeChannelScreen(Channel().apply { owner.name = "Syfy" }))
        // The fetch completes asynchronously, so the dialog's disappearance is polled rather than
        // asserted at once.
        waitFor("the loading dialog hidden") { !activity.loadingDialogShown }
        assertEquals("Syfy", view.findViewById<TextView>(R.id.title).text)
        // A null adapter means none was set at all for the empty result.
        assertEquals(null, view.findViewById<RecyclerView>(R.id.channelVideos).adapter)
    }

    /**
     * The application cast to FliApplication; its contentRepository is nullable, hence the !! at
     * each use.
     */
    private fun app() = activity.application as FliApplication
}
