/*
 * Exercises the search screen reached from the home's search icon, plus the subscriptions and
 * favourites screens, in the launcher activity under Robolectric. The search tests query a
 * StubServer started for each test. The list tests replace the application's contentRepository and
 * dispatcher with java.lang.reflect.Proxy objects, where a lambda answers each call by method name
 * and the playback-provider calls are recorded in calls. Each list test calls signIn before
 * showing its screen. tearDown logs out, clears the computation scheduler hook and stops the
 * server, because that state outlives a single test.
 */
package tv.floatleft.flicore.ui.search

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.tortarix.magellan.NavigationType
import com.tortarix.magellan.Screen
import com.tortarix.magellan.ScreenView
import com.tortarix.magellan.support.SingleActivity
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.plugins.RxJavaHooks
import stubserver.StubServer
import tv.floatleft.flicore.ui.startServer
import tv.floatleft.flicore.ui.show
import tv.floatleft.flicore.ui.bound
import tv.floatleft.flicore.ui.waitFor
import tv.floatleft.flicore.ui.idle
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.playback2.PlaybackProvider
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.favorites.FavoritesScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen

/**
 * Search against the stand-in server; the favourites and channel lists with a repository and
 * playback provider that answer as a signed-in user's would (the client keeps no such lists).
 */
@RunWith(RobolectricTestRunner::class)
class SearchAndListsTest {

    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * Names of the methods called on the proxied PlaybackProvider, in call order. The list starts
     * empty in each test because JUnit builds a new instance for every test method.
     */
    private val calls = mutableListOf<String>()

    @Before
    fun setUp() {
        server = startServer()
        activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        idle()
    }

    /** The signed-in provider is kept in preferences that outlive the test otherwise. */
    @After
    fun tearDown() {
        app().authService?.logout()
        // Undoes the hook set in the back-navigation test. Passing null restores RxJava's default
        // computation scheduler, so later tests debounce on real time again.
        RxJavaHooks.setOnComputationScheduler(null)
        server.stop()
    }

    @Test
    fun aSearchFromTheHomeListsTheHitsOfEveryChannelOrSaysThereAreNone() {
        val view = searchFromHome()
        val results = view.findViewById<RecyclerView>(R.id.resultsList)
        // A Syfy and a Telemundo episode; the withdrawn "Off Air" stays out.
        view.findViewById<EditText>(R.id.search_input).setText("air")
        // Waiting on the exact count, rather than sleeping, lets the debounce and the server round
        // trip take whatever time they need.
        waitFor("both hits") { results.visibility == View.VISIBLE && results.adapter?.itemCount == 2 }
        // Compared as a set because the order of the two hits is not asserted.
        assertEquals(setOf("Dead Air", "On Air"), (0..1).map { results.adapter!!.bound(results, it).findViewById<TextView>(R.id.details).text.toString() }.toSet())

        view.findViewById<EditText>(R.id.search_input).setText("zebra")
        waitFor("no results") { view.findViewById<View>(R.id.no_results).visibility == View.VISIBLE }
        // A query with no hits hides the result list instead of showing it empty.
        assertEquals(View.GONE, results.visibility)
    }

    @Test
    fun aMovieHitHasItsTitleAShortQueryClearsAndTheHitOpensItsSpringboard() {
        val view = searchFromHome()
        val input = view.findViewById<EditText>(R.id.search_input)
        val results = view.findViewById<RecyclerView>(R.id.resultsList)
        input.setText("orbit")
        waitFor("results") { results.visibility == View.VISIBLE && results.adapter?.itemCount == 1 }
        val cell = results.adapter!!.bound(results, 0)
        assertEquals("Orbit Line", cell.findViewById<TextView>(R.id.title).text)

        // A two-letter query empties the list: the list goes and the no-results view shows.
        input.setText("or")
        waitFor("the list cleared") { results.visibility == View.GONE }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.no_results).visibility)

        // Clicks the cell that was bound while "orbit" was listed, after the list has cleared. The
        // springboard it opens must still carry that movie's title.
        cell.performClick()
        idle()
        val springboard = SingleActivity.c().a() as MovieSpringboardScreen
        assertEquals("Orbit Line", springboard.view.findViewById<TextView>(R.id.title_txt).text)
    }

    @Test
    fun backFromAHitFindsTheWordAndItsHitsStillAfterTheDebounce() {
        searchFromHome().findViewById<EditText>(R.id.search_input).setText("air")
        // A var, because after Back the search view is rebuilt and the list is looked up again
        // from the new view.
        var results = (SingleActivity.c().a() as SearchScreen).view.findViewById<RecyclerView>(R.id.resultsList)
        waitFor("both hits") { results.adapter?.itemCount == 2 }
        results.adapter!!.bound(results, 0).performClick()
        idle()
        // The search view built on Back runs its debounce (on the computation scheduler) on the looper's clock.
        RxJavaHooks.setOnComputationScheduler { AndroidSchedulers.mainThread() }
        // A Back first closes the licence dialog, when it is up.
        waitFor("back at the search") { activity.onBackPressed(); (SingleActivity.c().a() as? SearchScreen)?.view != null }
        val view = (SingleActivity.c().a() as SearchScreen).view
        results = view.findViewById(R.id.resultsList)
        // The adapter in place before the debounce runs. A different adapter object afterwards
        // shows that the repeated search has bound fresh results.
        val shown = results.adapter
        // Advances the main looper's clock by 350 ms, so a debounce now scheduled on the main
        // thread can fire without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
        waitFor("the search after the debounce") { results.adapter !== shown }
        assertEquals("air", view.findViewById<EditText>(R.id.search_input).text.toString())
        assertEquals(setOf("Dead Air", "On Air"), (0 until results.adapter!!.itemCount).map { results.adapter!!.bound(results, it).findViewById<TextView>(R.id.details).text.toString() }.toSet())
    }

    @Test
    fun unsubscribingRemovesTheChannelsRowAfterTheConfirm() {
        // Only fetchChannels answers, with two default Channel objects. Every other repository
        // call falls through to the proxy's Observable.empty.
        signIn(true, repository { if (it == "fetchChannels") Observable.just(mutableListOf(Channel(), Channel())) else null })
        val list = show(SubscriptionsScreen()).findViewById<RecyclerView>(R.id.subscriptionsList)
        waitFor("the channels") { list.adapter?.itemCount == 2 }

        list.adapter!!.bound(list, 0).findViewById<View>(R.id.unsubscribe_action).performClick()
        idle()
        // Nothing has reached the playback provider before the confirm, so the unsubscribe waits
        // on the dialog.
        assertTrue(calls.isEmpty())
        confirm(R.string.remove_subscription_dialog_msg)
        waitFor("the row removed") { list.adapter?.itemCount == 1 }
        // Exactly one provider call, isWatched, is expected from the confirmed removal. A second
        // call or a different name fails the test.
        assertEquals(listOf("isWatched"), calls)
    }

    @Test
    fun favouritesRemoveARowAfterTheConfirmAndNeedASignIn() {
        // The app's own repository is kept so that the signed-out part can put it back.
        val own = app().contentRepository!!
        val favourites = mutableListOf(Video(contentId = "mv-a", title = "A"), Video(contentId = "mv-b", title = "B"))
        signIn(true, repository { if (it == "fetchAllContent") Observable.just(favourites) else null })
        val list = show(FavoritesScreen()).findViewById<RecyclerView>(R.id.favoritesList)
        waitFor("the favourites") { list.adapter?.itemCount == 2 }

        // Removes the second row (position 1).
        list.adapter!!.bound(list, 1).findViewById<View>(R.id.unfavorite_action).performClick()
        idle()
        confirm(R.string.remove_favorite_dialog_msg)
        waitFor("the row removed") { list.adapter?.itemCount == 1 }
        assertEquals(listOf("isInWatchlist"), calls)

        // Signed out, the favourites screen hands over to the account screen.
        signIn(false, own)
        SingleActivity.c().d(FavoritesScreen())
        idle()
        assertTrue(SingleActivity.c().a() is AccountScreen)
    }

    /** The search screen as a user opens it: the search icon of the main home (the navigator outlives a test: back to it). */
    private fun searchFromHome(): SearchScreenView {
        SingleActivity.c().a(NavigationType.NO_ANIM)
        idle()
        activity.findViewById<View>(R.id.search_icon).performClick()
        idle()
        return (SingleActivity.c().a() as SearchScreen).view
    }

    /** Presses the positive button of the confirm dialog with this message (the licence dialog may come and go meanwhile). */
    private fun confirm(message: Int) {
        val dialogs = activity.findViewById<ViewGroup>(R.id.dialog_container)
        // Matches on the message text, so another dialog in the container, such as the licence
        // one, is waited past rather than confirmed.
        waitFor("the confirm dialog") { dialogs.findViewById<TextView>(R.id.overlayDialogMessage)?.text == activity.getString(message) }
        dialogs.findViewById<View>(R.id.overlayDialogPositiveButton).performClick()
        idle()
    }

    /** Signs in (a chosen TV provider) or out, with the given repository and a playback provider that records its calls. */
    private fun signIn(signedIn: Boolean, repository: ContentRepository) {
        app().contentRepository = repository
        // A selected MvpdProvider makes the auth service report a sign-in. The assertion below
        // catches a setup where it does not.
        if (signedIn) app().authService!!.setSelectedProvider(MvpdProvider("p-1", "Provider", "", null)) else app().authService!!.logout()
        assertEquals(signedIn, app().authService!!.isLoggedIn)
        // Every PlaybackProvider method, whatever its name or arguments, is recorded and answers
        // Observable.just(true).
        app().dispatcher = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlaybackProvider::class.java)) { _, method, _ ->
            calls.add(method.name)
            Observable.just(true)
        } as PlaybackProvider
    }

    /**
     * A null from answer means that method name gets no scripted reply, and the proxy falls back
     * to Observable.empty, which completes without items.
     */
    private fun repository(answer: (String) -> Any?): ContentRepository =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ContentRepository::class.java)) { _, method, _ ->
            answer(method.name) ?: Observable.empty<Any>()
        } as ContentRepository

    /**
     * Cast to FliApplication to reach the contentRepository, authService and dispatcher that the
     * tests swap.
     */
    private fun app() = activity.application as FliApplication
}
