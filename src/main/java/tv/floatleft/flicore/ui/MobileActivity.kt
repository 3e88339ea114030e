/*
 * Drives the mobile toolbar and Cast controls on top of MainActivity. onCreate sets up the
 * toolbar, logo, optional search button and Cast button, and builds a cast-state listener that
 * records connect and disconnect analytics through the shared CastLabels.selectedDeviceName.
 * onResume registers that listener, subscribes to provider updates to show or hide the provider
 * icon when the auth config's tve flag is set, and checks the current intent for a deep-link
 * scheme; onPause drops that subscription. onNavigate restyles the toolbar on each navigation, and
 * setLogoVisible and updateTitle keep the logo and the title from showing at the same time.
 */
package tv.floatleft.flicore.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.MediaRouteButton
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.tortarix.magellan.ActionBarConfig
import com.tortarix.magellan.NavigationType
import com.tortarix.magellan.support.SingleActivity
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.ChromeCastEvent
import tv.floatleft.flicore.auth.ProviderLogoBinder
import tv.floatleft.flicore.cast.CastLabels
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.getAuth
import tv.floatleft.flicore.config.getChromecast
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.navigationmenu.NavigationScreen
import tv.floatleft.flicore.ui.search.SearchScreen

class MobileActivity : MainActivity() {
    /**
     * Holds the options screen's name while it is open, so the back icon in onNavigate switches to
     * options_back; it is cleared when the navigation menu is off.
     */
    private var screenName: String? = null
    /**
     * At most one overlay is kept; it is removed before a new one is built and cleared when
     * dismissed.
     */
    private var introOverlay: IntroductoryOverlay? = null
    /**
     * Created in onResume and released in onPause, so provider updates only touch views while the
     * activity is in the foreground.
     */
    private var subscription: Subscription? = null
    /**
     * Each getter calls findViewCached on every access rather than storing the view in a field.
     */
    private val toolbar get() = findViewCached(R.id.toolbar) as Toolbar
    private val toolbar_title get() = findViewCached(R.id.toolbar_title) as TextView
    private val toolbar_logo get() = findViewCached(R.id.toolbar_logo) as ImageView
    private val search_icon get() = findViewCached(R.id.search_icon) as View
    private val media_route_button get() = findViewCached(R.id.media_route_button) as MediaRouteButton
    private val provider_icon get() = findViewCached(R.id.provider_icon) as ImageView
    private val authManager get() = authenticator

    /**
     * Stateless singletons, so one listener instance can be shared across activity instances.
     */
    private object SearchIconListener : View.OnClickListener {
        override fun onClick(v: View) {
            SingleActivity.c().d(SearchScreen())
        }
    }

    private object CastButtonListener : View.OnClickListener {
        override fun onClick(v: View) {
            Analytics.navigationTracker.setPath("/Cast Button")
                    .setTitle("Cast Button")
                    .track()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before supportActionBar is read below, or those calls would see no action bar.
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbar_title.text = resources.getString(R.string.home)
        // getIdentifier returns 0 when no drawable named toolbar_logo exists; the id is kept in
        // the tag so onNavigate can later pick logo or text title.
        val nameFromResources = resources.getIdentifier("toolbar_logo", "drawable", packageName)
        toolbar_logo.setImageResource(nameFromResources)
        toolbar_logo.tag = nameFromResources
        if (getNavigation().searchEnabled) {
            search_icon.setOnClickListener(SearchIconListener)
        }

        if (getChromecast().enabled) {
            media_route_button?.visibility = View.VISIBLE
            media_route_button.setOnClickListener(CastButtonListener)
            CastButtonFactory.setUpMediaRouteButton(applicationContext, media_route_button)
            castStateListener = object : CastStateListener {
                override fun onCastStateChanged(newState: Int) {
                    // Every state change except NO_DEVICES_AVAILABLE offers the one-time Cast
                    // intro overlay.
                    if (newState != CastState.NO_DEVICES_AVAILABLE) {
                        showCastIntroOverlay()
                    }

                    // Events fire only on a real transition: with the label at offLabel, CONNECTED
                    // tracks a connect and sets onLabel, and a repeated CONNECTED tracks nothing
                    // more.
                    when (newState) {
                        CastState.CONNECTED -> {
                            if (CastLabels.selectedDeviceName == CastLabels.offLabel) {
                                Analytics.track(ChromeCastEvent(CastLabels.connectLabel))
                            }
                            CastLabels.selectedDeviceName = CastLabels.onLabel
                        }
                        CastState.NOT_CONNECTED -> {
                            if (CastLabels.selectedDeviceName == CastLabels.onLabel) {
                                Analytics.track(ChromeCastEvent(CastLabels.disconnectLabel))
                            }
                            CastLabels.selectedDeviceName = CastLabels.offLabel
                        }
                        // Resets the label without an event, so a later CONNECTED still tracks a
                        // connect.
                        CastState.NO_DEVICES_AVAILABLE -> {
                            CastLabels.selectedDeviceName = CastLabels.offLabel
                        }
                    }
                }
            }

            castContext = CastContext.getSharedInstance(this)
            castSession = castContext.sessionManager.currentCastSession
        }
    }

    override fun onResume() {
        super.onResume()
        if (getChromecast().enabled) {
            // Removing first keeps repeated resume cycles from registering the same listener
            // twice.
            castContext.removeCastStateListener(castStateListener!!)
            castContext.addCastStateListener(castStateListener!!)
        }
        if (getAuth().tve) {
            // Updates are delivered on the main thread because the observer changes the provider
            // icon.
            subscription = flicoreApplication.mvpdProviderSubject
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.immediate())
                    ?.subscribe(object : Observer<MvpdProvider> {
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                        }

                        override fun onNext(it: MvpdProvider?) {
                            // Shows the provider logo only for a logged-in user; otherwise the
                            // icon is hidden.
                            if (authManager != null && authManager!!.isLoggedIn) {
                                ProviderLogoBinder
                                        .bindLogo(channels,
                                                it,
                                                provider_icon,
                                                this@MobileActivity)
                            } else {
                                provider_icon.visibility = View.GONE
                            }
                        }

                        override fun onCompleted() {}
                    })
            // Pushes the stored provider through the subject after subscribing, so the icon is set
            // on resume without waiting for a new provider.
            val prevProvider = flicoreApplication.mvpdProvider
            if (prevProvider != null) {
                flicoreApplication.mvpdProviderSubject?.onNext(prevProvider)
            }
        }

        if (FLIConfig.getInstance().deepLinkingEnabled) {
            with(intent) {
                // Reads the activity's intent, whose data onNewIntent refreshes; a missing URI or
                // an empty scheme does nothing.
                intent?.data?.let { data ->
                    data.scheme?.let { scheme ->
                        if (scheme.length > 0) {
                            // The scheme is compared case-insensitively with the deepLinkHost
                            // string.
                            if (scheme.toLowerCase() == resources.getString(R.string.deepLinkHost).toLowerCase()) {
                               SingleActivity.c().a(NavigationType.NO_ANIM)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (subscription == null || !subscription!!.isUnsubscribed) {
            subscription?.unsubscribe()
            subscription = null
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Copies the new URI into the activity's own intent so the deep-link check in onResume,
        // which reads that intent, sees it.
        val mainIntent = getIntent()
        mainIntent.data = intent?.data

        super.onNewIntent(intent)
    }

    override fun onNavigate(visibility: ActionBarConfig) {
        super.onNavigate(visibility)
        val navigator = SingleActivity.c()

        visibility?.apply {
            // The four cases of b() and a() choose between showing, animating into place, hiding
            // at once, or sliding the toolbar up off screen.
            if (visibility.b()) {
                if (!visibility.a()) {
                    toolbar.visibility = View.VISIBLE
                } else {
                    toolbar.visibility = View.VISIBLE
                    toolbar.animate().y(0f).start()
                }
            } else {
                if (!visibility.a()) {
                    toolbar.visibility = View.INVISIBLE
                } else {
                    var toolBarHeight = 0
                    val tv = TypedValue()
                    // Falls back to 0 if actionBarSize does not resolve; for example, 56dp at
                    // density 3 gives 168, so the toolbar animates to y = -168.
                    if (theme.resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, tv, true)) {
                        toolBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
                    }
                    toolbar.animate().y((-1 * toolBarHeight).toFloat()).start()
                    toolbar.visibility = View.GONE
                }
            }

            // One branch sets up the toolbar with search and a logo or menu icon, the other with a
            // back icon.
            if (SingleActivity.c().b()) {
                if (getNavigation().searchEnabled) {
                    search_icon.visibility = View.VISIBLE
                }
                if (getNavigation().navigationMenu.enabled) {
                    // Stores the simple class name of the object returned by navigator.a().
                    screenName = navigator.a().javaClass.simpleName
                    val nameFromResources = resources.getIdentifier("toolbar_logo", "drawable", packageName)
                    toolbar_logo.setImageResource(nameFromResources)
                    toolbar_logo.tag = nameFromResources

                    toolbar.navigationIcon = null
                    toolbar.setNavigationContentDescription(null)
                } else {
                    screenName = null
                    toolbar.setNavigationIcon(R.drawable.navigation_icon)

                    toolbar.navigationIcon?.setTint(resources.getColor(R.color.navigation_icon_color))
                    toolbar.setNavigationContentDescription(
                            resources.getString(R.string.options_toolbar_title))
                }

                // A tag of 0 means no toolbar_logo drawable was found, so the uppercased home
                // string is shown instead of the logo.
                if (toolbar_logo.tag as Int != 0) {
                    setLogoVisible(true)
                } else {
                    updateTitle(true, resources.getString(R.string.home))
                }
            } else {
                // Search is hidden in this branch; the back icon depends on whether the options
                // screen was opened from the toolbar.
                search_icon.visibility = View.GONE
                if (screenName == NavigationScreen.OptionsScreen.name) {
                    toolbar.setNavigationIcon(R.drawable.options_back)
                } else {
                    toolbar.setNavigationIcon(R.drawable.back)
                }
                toolbar.navigationIcon?.setTint(resources.getColor(R.color.navigation_icon_color))
                toolbar.setNavigationContentDescription(resources.getString(R.string.back))
                if (FLIConfig.getInstance().navigation.navigationMenu.logo != null) {
                    setLogoVisible(true)
                } else {
                    // Without a configured logo, the activity title is shown uppercased.
                    updateTitle(true, title.toString())
                }
            }

            // The listener is replaced on every navigation so it reflects the current navigator
            // state.
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (navigator.b()) {
                        // Opening options here also restyles the toolbar and records screenName,
                        // so the next onNavigate shows options_back.
                        if (!getNavigation().navigationMenu.enabled) {
                            navigator.d(OptionsScreen())
                            Analytics.navigationTracker.setTitle("Options Click").setPath("").track()
                            toolbar.setBackgroundResource(R.drawable.options_toolbar_background)
                            toolbar.setNavigationIcon(R.drawable.options_back)
                            screenName = NavigationScreen.OptionsScreen.name
                        }
                    } else {
                        // The current screen gets the first chance to consume back; navigator.c()
                        // runs only when handleBack returns false.
                        if (!navigator.a().handleBack()) {
                            navigator.c()
                        }
                    }
                }
            })
        }
    }

    /**
     * Shows the Cast introductory overlay over the route button only when the button is visible on
     * screen.
     */
    private fun showCastIntroOverlay()
    {
        if (introOverlay != null) {
            introOverlay?.remove()
        }
        if (media_route_button != null) {
            // getGlobalVisibleRect returns false when no part of the button is on screen, and then
            // no overlay is built.
            if (media_route_button.getGlobalVisibleRect(Rect())) {
                val handler = Handler()
                // Building is deferred to a posted Runnable, so the overlay is created after the
                // current cast-state callback returns.
                handler.post(object : Runnable {
                    override fun run() {
                        introOverlay = IntroductoryOverlay.Builder(
                                this@MobileActivity, media_route_button)
                                .setTitleText("Introducing Cast")
                                .setOverlayColor(R.color.cast_introductory_overlay_color)
                                .setSingleTime()
                                .setOnOverlayDismissedListener(object : IntroductoryOverlay.OnOverlayDismissedListener
                                {
                                    override fun onOverlayDismissed() {
                                        // Clearing the reference lets the next call build a fresh
                                        // overlay instead of removing a dismissed one.
                                        introOverlay = null
                                    }
                                })
                                .build()
                        introOverlay?.show()
                    }
                })
            }
        }
    }

    /**
     * Showing the logo hides the title; updateTitle(false) only hides the title, so the two
     * methods never call each other in a loop.
     */
    private fun setLogoVisible(show: Boolean) {
        if (show) {
            toolbar_logo.visibility = View.VISIBLE
            updateTitle(false, null)
        } else {
            toolbar_logo.visibility = View.GONE
        }
    }

    /**
     * Showing a title uppercases it and hides the logo; a null title keeps the previous text but
     * still shows the view.
     */
    private fun updateTitle(show: Boolean, title: String?) {
        if (show) {
            toolbar_title.visibility = View.VISIBLE
            title?.let { toolbar_title.text = it.toUpperCase() }
            setLogoVisible(false)
        } else {
            toolbar_title.visibility = View.GONE
        }
    }
}
