/*
 * Drives a brand's SecondHomeScreen under Robolectric. The tests cover paged row loading, what
 * each cell opens, scroll restore, the resume prompt, menu-key favourites, empty and error states,
 * tablet overlays and the brand's navigation menu. setUp starts a StubServer and a fresh launcher
 * for each test. A test that changes the remote config keeps its RemoteConfigEntries in
 * remoteConfig so that tearDown restores it before logging out and stopping the server. The home
 * helper waits for the root HomeScreen's content before showing the brand, and the cell, dialog
 * and back helpers poll instead of assuming timing.
 */
package tv.floatleft.flicore.ui.secondhomescreen

import android.net.ConnectivityManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tortarix.magellan.support.SingleActivity
import java.io.File
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import rx.Observable
import stubserver.StubServer
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.playback2.PlaybackProvider
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.RemoteConfigEntries
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.content.GridScreen
import tv.floatleft.flicore.ui.content.SecondGridScreen
import tv.floatleft.flicore.ui.bound
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicore.ui.navigationmenu.view.NavigationMenuListView
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.simpleGuide.SimpleGuideScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.overlay.MovieOverlayView
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.view2.SeriesOverlayView
import tv.floatleft.flicore.ui.springboard.series.view2.SeriesSpringboardView
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.video.VideoPlayerScreen
import tv.floatleft.flicore.ui.viewall.ViewAllScreen
import tv.floatleft.flicore.ui.waitFor
import tv.floatleft.flicore.ui.freshLauncher

/** A brand's home (SecondHomeScreen) in the launcher activity, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SecondHomeScreenTest {

    private lateinit var server: StubServer
    /**
     * The controller is kept, not just its activity, so that the tablet tests can pause and resume
     * the launcher.
     */
    private lateinit var launcher: ActivityController<MobileActivity>
    private lateinit var activity: MainActivity
    /**
     * Null unless a test changed the remote config, so tearDown restores only what was set.
     */
    private var remoteConfig: RemoteConfigEntries? = null

    @Before
    fun setUp() {
        server = startServer()
        launcher = freshLauncher()
        activity = launcher.get()
        idle()
    }

    @After
    fun tearDown() {
        remoteConfig?.restore()
        app().authService?.logout()
        server.stop()
    }

    @Test
    fun theFirstTenRowsLoadThenTheNextFiveOnceScrolledPastTheFirst() {
        // With empty rows shown, all 16 rows are listed even while 6 of them have no content yet.
        remoteConfig = RemoteConfigEntries(""""theme": {"limit": {"showEmptyRows": true}}""")
        val home = home("Telemundo", 16)
        // One Boolean per category, true once its content is non-empty.
        fun loaded() = home.categories!!.map { it.content.isNotEmpty() }
        // The first ten rows have content and rows 11 to 16 have none.
        assertEquals(List(10) { true } + List(6) { false }, loaded())
        home.view.findViewById<RecyclerView>(R.id.rowList).smoothScrollToPosition(3)
        waitFor("rows 11 to 15") { loaded().subList(10, 15).all { it } }
        // Fifteen rows loaded and the sixteenth still empty, so the second page holds exactly five
        // rows.
        assertEquals(List(15) { true } + false, loaded())
    }

    @Test
    fun cellsOpenTheSeriesPlayAVideoSendALoggedOutUserToTheAccountAndViewAllToItsList() {
        val home = home("Syfy", 2)
        // Clicks a cell, keeps what SingleActivity.c().a() returns after the click, then goes back
        // so the next click starts from the home.
        fun clickOpens(row: Int, position: Int): Any {
            cell(home, row, position).performClick()
            idle()
            return SingleActivity.c().a().also { back(home) }
        }
        assertTrue(clickOpens(0, 0) is SeriesSpringboardScreen)
        assertTrue(clickOpens(1, 0) is VideoPlayerScreen)
        // This is the same Video object the row shows, so setting requiresAuth changes the next
        // click without a reload.
        val row = home.categories!![1]
        (row.content[0] as Video).videoInfo.requiresAuth = true
        assertTrue(clickOpens(1, 0) is AccountScreen)
        // The client puts no view-all or folder cell in a row: they are added as a row would hold them.
        row.content = row.content + ViewAll(row) + Category(contentId = "pl-syfy-new")
        // With the row's three items at positions 0 to 2, the appended ViewAll and Category sit at
        // positions 3 and 4.
        assertTrue(clickOpens(1, 3) is ViewAllScreen)
        assertTrue(clickOpens(1, 4) is GridScreen)
    }

    @Test
    fun backFromASpringboardFindsTheRowsWhereTheyWereScrolled() {
        val home = home("Telemundo", 10)
        var rows = home.view.findViewById<RecyclerView>(R.id.rowList)
        // Index of the first visible row, read from the list's LinearLayoutManager.
        fun first() = (rows.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        rows.scrollToPosition(6)
        // The scroll takes effect on a later layout, so the test waits until the first visible row
        // moves off 0.
        waitFor("the rows scrolled") { first() > 0 }
        // The actual first visible row is recorded rather than 6, because scrolling to 6 only
        // makes row 6 visible.
        val position = first()
        cell(home, position, 0).performClick()
        idle()
        assertTrue(SingleActivity.c().a() is SeriesSpringboardScreen)
        back(home)
        // Looked up again, since the home's view hierarchy may be rebuilt after Back.
        rows = home.view.findViewById(R.id.rowList)
        waitFor("the rows laid out") { rows.childCount > 0 }
        assertEquals(position, first())
    }

    @Test
    fun aSelectedMovieOpensItsSpringboardOrWithThePlayerSettingAsksToResumeAtItsStoredPosition() {
        val home = home("Syfy", 2)
        // What a new item's cell sends (the client marks none new).
        home.view.onEpisodeUpdated(home.categories!![0].content[1] as Video, 0)
        idle()
        assertTrue(SingleActivity.c().a() is MovieSpringboardScreen)
        back(home)

        remoteConfig = RemoteConfigEntries(""""navigation": {"contentSelection": {"goToVideoPlayer": true}}""")
        // The 200000 ms stored here is the value the player's startSeek must hold after the resume
        // dialog's positive button.
        app().repository.resumePositionDataSource.saveResumePosition("mv-orbit", 200_000L)
        home.view.onEpisodeUpdated(home.categories!![0].content[1] as Video, 0)
        dialog(R.string.resume_title).findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        idle()
        val player = SingleActivity.c().a() as VideoPlayerScreen
        // startSeek is private, so it is read by reflection, and the boxed Long is compared with
        // 200_000L.
        assertEquals(200_000L, VideoPlayerScreen::class.java.getDeclaredField("startSeek").apply { isAccessible = true }.get(player))
    }

    @Test
    fun theMenuKeyOnACellOffersToAddThenRemoveTheFavouriteWhenLoggedIn() {
        remoteConfig = RemoteConfigEntries(""""navigation": {"menuKeyPrompt": {"display": "favorites"}}""")
        val calls = mutableListOf<String>()
        // The sign-in comes before the home is shown, because the favourite prompt is offered only
        // to a logged-in user.
        app().authService!!.setSelectedProvider(MvpdProvider("p-1", "Provider", "", null))
        app().dispatcher = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlaybackProvider::class.java)) { _, method, _ ->
            calls.add(method.name)
            Observable.just(true)
        } as PlaybackProvider
        val home = home("Syfy", 2)
        val item = home.categories!![1].content[0]
        // The first pass offers to add the item and the second to remove it, since the first
        // confirm made it a favourite.
        for (prompt in listOf("Add \"${item.title}\" to", "Remove \"${item.title}\" from")) {
            val rows = home.view.findViewById<RecyclerView>(R.id.rowList)
            waitFor("the row's cells") { (rows.getChildAt(1)?.findViewById<RecyclerView>(R.id.rowContent)?.childCount ?: 0) > 0 }
            // Setting focusable in touch mode lets requestFocus succeed while the window is in
            // touch mode. The menu key then acts on this focused cell.
            rows.getChildAt(1).findViewById<RecyclerView>(R.id.rowContent).getChildAt(0).apply { isFocusableInTouchMode = true }.requestFocus()
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
            dialog("$prompt My Favorites?").findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
            idle()
        }
        // Adding and then removing leaves the item not a favourite, with one provider call per
        // confirm in this order.
        assertEquals(false, item.isFavorite)
        assertEquals(listOf("isDownloaded", "isInWatchlist"), calls)
    }

    @Test
    fun aBrandWithoutItemsShowsThePromptWhenAllowedAndAFailedLoadTheServiceOrNetworkError() {
        remoteConfig = RemoteConfigEntries(""""navigation": {"allowEmptyContent": true}""")
        val catalogue = File(StubServer.dataDir().toFile(), "content-catalogue.json")
        // Empties every videos array in the server's catalogue file, and the server is restarted
        // to read the edited file.
        catalogue.writeText(catalogue.readText().replace(Regex("\"videos\": \\[[^]]*]"), "\"videos\": []"))
        server.stop()
        server = startServer()
        show(SecondHomeScreen(Video(contentId = "Syfy")))
        // With allowEmptyContent set, a brand with no items shows the content error dialog.
        dialog(R.string.content_error_title)

        // With the server stopped, the load fails and the service error dialog shows.
        server.stop()
        show(SecondHomeScreen(Video(contentId = "Syfy")))
        dialog(R.string.service_error_title)
        // With no active network, the same failed load shows the network error dialog instead.
        shadowOf(app().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        show(SecondHomeScreen(Video(contentId = "Syfy")))
        dialog(R.string.network_error_title)
        // Restarted so that tearDown has a running server to stop.
        server = startServer()
    }

    @Test
    @Config(qualifiers = TABLET)
    fun onATabletAShowTappedOnAFreshlyOpenedBrandOpensItsOverlay() {
        val home = home("Syfy", 2)
        cell(home, 0, 0).performClick()
        // The overlay is attached over the home and the home stays current, with no navigation.
        assertTrue((activity.screenOverlayPresenter.overlay as SeriesSpringboardView).attached)
        assertSame(home, SingleActivity.c().a())
        // The app left and resumed: the brand's resume builds its overlay controllers again and shows the overlay once.
        launcher.pause().resume()
        // Exactly one SeriesOverlayView child must be present after the resume; zero or two fails.
        assertEquals(1, (0 until home.view.childCount).count { home.view.getChildAt(it) is SeriesOverlayView })
    }

    @Test
    @Config(qualifiers = TABLET)
    fun onATabletBackInAPlayerOpenedFromTheMovieOverlayReturnsToTheBrandWithThatOverlayAndAClosedOneStaysClosed() {
        val home = home("Syfy", 2)
        // Classes of the home's direct children that are series or movie overlays, in child order.
        fun overlays() = (0 until home.view.childCount).map { home.view.getChildAt(it) }.filter { it is SeriesOverlayView || it is MovieOverlayView }.map { it::class }
        // A show's overlay closed with its close button.
        cell(home, 0, 0).performClick()
        home.view.findViewById<View>(R.id.close_button).performClick()
        // What the movie's cell sends (see above), then the overlay's Play.
        home.view.onEpisodeUpdated(home.categories!![0].content[1] as Video, 0)
        home.view.findViewById<View>(R.id.play_btn).performClick()
        waitFor("the player") { SingleActivity.c().a() is VideoPlayerScreen }
        // Leaves the player, closing any dialog first.
        backPastDialogs()
        assertSame(home, SingleActivity.c().a())
        // Only the movie overlay comes back, and the series overlay that was closed stays away.
        assertEquals(listOf(MovieOverlayView::class), overlays())
        // The movie's overlay closed (a tap on it), then the app left and resumed.
        home.view.findViewById<View>(R.id.overlayRoot).performClick()
        launcher.pause().resume()
        // After the tap closed it and the app paused and resumed, neither overlay is rebuilt.
        assertEquals(emptyList<Any>(), overlays())
    }

    @Test
    fun aFreshlyOpenedBrandShowsItsMenuWhoseEntriesOpenItsGridsAndSchedule() {
        val home = home("Syfy", 2)
        waitFor("the brand's menu") { menu().navigationMenuItems.map { it.key } == listOf("All Shows", "Movies", "Schedule") }
        // Menu positions 0, 1 and 2 must open a GridScreen, a SecondGridScreen and a
        // SimpleGuideScreen, matching the order of the menu keys.
        for ((position, screen) in listOf(GridScreen::class, SecondGridScreen::class, SimpleGuideScreen::class).withIndex()) {
            val list = menu().findViewById<RecyclerView>(R.id.navigationMenuList)
            list.adapter!!.bound(list, position).performClick()
            idle()
            assertEquals(screen, SingleActivity.c().a()::class)
            back(home)
        }
    }

    @Test
    fun backAtTheRootFromABrandTheMainMenuIsBack() {
        // Opened straight from the root, as a deep link opens it.
        home("Syfy", 2)
        waitFor("the brand's menu") { menu().navigationMenuItems.size == 3 }
        backPastDialogs()
        waitFor("the main menu") { menu().navigationMenuItems.map { it.key } == listOf("Home", "Channels", "My Media", "Guide", "Search", "Options") }
    }

    /** One Back past the dialogs (Back closes a dialog first, such as the licence facade's). */
    private fun backPastDialogs() {
        // Presses Back until the dialog container is empty, so that the final press is the one
        // that navigates.
        while (activity.findViewById<ViewGroup>(R.id.dialog_container).childCount > 0) activity.onBackPressed()
        activity.onBackPressed()
    }

    private fun menu() = activity.findViewById<NavigationMenuListView>(R.id.navigationMenu)

    /** The brand's home once its rows are listed, opened from the root once the root's rows (with the brands) are in. */
    private fun home(brand: String, rows: Int): SecondHomeScreen {
        // The brand is shown only after the root HomeScreen reports its content loaded.
        waitFor("the root's rows") { (SingleActivity.c().a() as HomeScreen).isContentLoaded() }
        val home = SecondHomeScreen(Video(contentId = brand))
        val list = show(home).findViewById<RecyclerView>(R.id.rowList)
        // The exact row count is the ready signal, so a brand with a different number of rows
        // times out.
        waitFor("the brand's rows") { list.adapter?.itemCount == rows }
        return home
    }

    /** Back to the home (a back press during a screen's transition does nothing). */
    private fun back(home: SecondHomeScreen) = waitFor("back at the home") { activity.onBackPressed(); home.view != null }

    private fun cell(home: SecondHomeScreen, row: Int, position: Int): View {
        val rows = home.view.findViewById<RecyclerView>(R.id.rowList)
        val rowView = rows.adapter!!.bound(rows, row)
        // Featured rows keep their cells under featuredRowContent, which is tried when rowContent
        // is absent.
        val cells = rowView.findViewById<RecyclerView>(R.id.rowContent) ?: rowView.findViewById(R.id.featuredRowContent)
        return cells.adapter!!.bound(cells, position)
    }

    private fun dialog(title: Int) = dialog(activity.getString(title))

    /** The dialog container once it shows a dialog with this title (the licence dialog may come and go meanwhile). */
    private fun dialog(title: String): ViewGroup {
        val dialogs = activity.findViewById<ViewGroup>(R.id.dialog_container)
        // A dialog counts as soon as its title begins with the given text, so longer titles still
        // match.
        waitFor("the dialog \"$title\"") { dialogs.findViewById<TextView>(R.id.overlayDialogTitle)?.text?.startsWith(title) == true }
        return dialogs
    }

    private fun app() = activity.application as FliApplication

    companion object {
        /** DeviceInfo.isTablet: a smallest width of 600dp or more. */
        const val TABLET = "w800dp-h600dp-land"
    }
}
