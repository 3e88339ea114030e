/*
 * Builds the live-guide screen: it inflates the layout, picks an orientation from the
 * guideRotation config and wires touch and click listeners that report to the GuideScreen held in
 * screen. Tapping the player shows overlay controls and schedules them to fade after 3200 ms
 * through controlsHandler, and hideControls cancels that timer before hiding them. The screen
 * drives the view through populate, showPlayer, setStartIndex and the show* methods, which fill
 * the list, attach a player or add error dialogs and empty states. The landscape flag, refreshed
 * on configuration changes, decides list visibility, menu hiding and extra bottom padding.
 */
package tv.floatleft.flicore.ui.guide

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.support.v7.app.MediaRouteButton
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.ag
import android.widget.RelativeLayout
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.tortarix.magellan.BaseScreenView
import kotlin.properties.Delegates
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.getChromecast
import tv.floatleft.flicore.config.guideRotation
import tv.floatleft.flicore.config.getNavigation
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiMode
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiVisibilityDelegate
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiVisibilityRequester
import tv.floatleft.flicore.ui.custom.adapters.GuideExpandableAdapter
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets
import tv.floatleft.flicore.ui.custom.dialog.overlay.OverlayDialogView
import tv.floatleft.flicore.util.property.weakReference

class GuideView(private val ctx: Context) : BaseScreenView<GuideScreen>(ctx),
        OrientationRequester, SystemUiVisibilityRequester {

    /**
     * Resolves to the hosting context when it implements OrientationRequestDelegate, otherwise
     * null, and is held through the weakReference property delegate.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference { ctx as? OrientationRequestDelegate }

    override val systemUiVisibilityRequestDelegate: SystemUiVisibilityDelegate? by weakReference { ctx as? SystemUiVisibilityDelegate }

    var guideViewAdapter: GuideExpandableAdapter? = null

    /**
     * Holds the most recently added overlay dialog so the retry handler can remove it, and each
     * show*Dialog call replaces it.
     */
    var dialog: OverlayDialogView? = null

    /**
     * These getters call findViewById on every access instead of caching, so they only return
     * views after the layout is inflated in init.
     */
    private val guide_player_view get() = findViewById<SimpleExoPlayerView>(R.id.guide_player_view)
    private val guide_back_button get() = findViewById<View>(R.id.guide_back_button)
    private val guide_title_txt get() = findViewById<TextView>(R.id.guide_title_txt)
    private val guide_live_controls get() = findViewById<View>(R.id.guide_live_controls)
    private val guide_live_txt get() = findViewById<View>(R.id.guide_live_txt)
    private val guide_player_frame get() = findViewById<View>(R.id.guide_player_frame)
    private val guide_expandableListView get() = findViewById<ExpandableListView>(R.id.guide_expandableListView)
    private val no_guide get() = findViewById<View>(R.id.no_guide)
    private val no_live_stream get() = findViewById<View>(R.id.no_live_stream)
    private val no_live_stream_confirm get() = findViewById<View>(R.id.no_live_stream_confirm)
    private val cast_overlay_back_button get() = findViewById<View>(R.id.cast_overlay_back_button)
    private val cc_toggle_button get() = findViewById<ImageView>(R.id.cc_toggle_button)
    private val media_route_button get() = findViewById<MediaRouteButton>(R.id.media_route_button)
    private val cast_overlay_media_route_button get() = findViewById<MediaRouteButton>(R.id.cast_overlay_media_route_button)

    /**
     * The observer runs on every assignment, even of an unchanged value, and refreshes the icon;
     * the initial false does not trigger it, so the icon starts as the layout defines it.
     */
    var closedCaptionsEnabled by Delegates.observable(false) { p, oldValue, newValue ->
        updateCaptionsIcon(newValue)
    }

    init {
        // Inflation must come first because every view getter used below depends on it.
        inflate(ctx, AppResources.Layout.lsg_view, this)
        // With rotation enabled the user's orientation setting applies, otherwise the screen is
        // held in landscape, following the sensor between the two landscape sides.
        if (guideRotation.enabled) {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        } else {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }

        // This writes landscape before its own initializer runs; that initializer comes after this
        // block and sets it again from the same configuration.
        updateLayoutForOrientation()

        // Only ACTION_DOWN toggles the overlay, and returning true consumes every event. Because
        // controlsVisible starts true, the first tap hides the controls at once, and the next one
        // shows them and schedules a fade.
        guide_player_view.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                if (controlsVisible) {
                    hideControls(false)
                } else {
                    controlsVisible = true
                    // The touch listener only runs after construction, so controlsHandler,
                    // declared below, exists by then. Its pending hide is cleared by hideControls,
                    // so a manual hide stops an older timer from firing.
                    controlsHandler.postDelayed({
                        hideControls(true)
                    }, 3200L)
                    screen.getBaseActivity()?.navigationMenuPresenter?.shouldShowMenu = true
                    // The back button appears only when canNavigateBack allows it. The title, live
                    // controls and cast button appear regardless.
                    if (canNavigateBack()) {
                        guide_back_button.visibility = View.VISIBLE
                    }
                    guide_title_txt.visibility = View.VISIBLE
                    guide_live_controls.visibility = View.VISIBLE
                    if (getChromecast().enabled) {
                        media_route_button.visibility = View.VISIBLE
                    }
                }
            }
            true
        }
        guide_back_button.setOnClickListener { screen.close() }

        if (getChromecast().enabled) {
            cast_overlay_back_button.setOnClickListener { screen.close() }
        }

        // Flipping the flag updates the icon through the observer before the new state is passed
        // to the screen.
        cc_toggle_button.setOnClickListener {
            closedCaptionsEnabled = !closedCaptionsEnabled
            screen.updateCaptionsState(closedCaptionsEnabled)
        }

        // Uses the same 3200 ms as the overlay timer, so the player's controller hides on the same
        // schedule.
        guide_player_view.controllerShowTimeoutMs = 3200
        no_live_stream_confirm.setOnClickListener { screen.close() }
        if (getChromecast().enabled) {
            media_route_button.visibility = View.VISIBLE
            media_route_button.setOnClickListener {
                Analytics.navigationTracker.setPath("/Cast Button")
                        .setTitle("Cast Button")
                        .track()
            }
            // Both route buttons are bound with the application context, so the cast overlay gets
            // its own working button.
            CastButtonFactory.setUpMediaRouteButton(ctx.getApplicationContext(),
                    media_route_button);
            CastButtonFactory.setUpMediaRouteButton(ctx.getApplicationContext(),
                    cast_overlay_media_route_button);
            // Stores the shared CastContext on the base activity only when a screen and an
            // activity are reachable.
            if (screen != null && screen.getBaseActivity() != null) {
                val castContext: CastContext = CastContext.getSharedInstance(ctx)
                screen.getBaseActivity()?.castContext = castContext
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any pending hide so it cannot touch views after detach, then requests normal
        // system UI.
        controlsHandler.removeCallbacksAndMessages(null)
        forwardVisibility(SystemUiMode.Normal.mask)
    }

    override fun onWindowSystemUiVisibilityChanged(visibility: Int) {
        super.onWindowSystemUiVisibilityChanged(visibility)
        // Any visibility change, such as the user revealing the bars, re-requests sticky immersive
        // mode.
        forwardVisibility(SystemUiMode.StickyImmersive.mask)
    }

    private var landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Landscape hides the channel list and portrait shows it, while the player frame is hidden in
     * both cases.
     */
    private fun updateLayoutForOrientation() {
        landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (landscape) {
            guide_expandableListView.visibility = View.GONE
            guide_player_frame.visibility = View.GONE
        } else {
            guide_expandableListView.visibility = View.VISIBLE
        }
        guide_player_frame.visibility = View.GONE
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so delayed
     * hides run there.
     */
    val controlsHandler = Handler()
    var controlsVisible = true

    /**
     * True only when the navigation menu is disabled, a screen exists and screen.navigator.b()
     * returns false.
     */
    private fun canNavigateBack(): Boolean {
        return !getNavigation().navigationMenu.enabled
                && screen != null
                && !screen.navigator.b()
    }

    fun hideControls(withAnimation: Boolean) {
        // The flag and the pending timer are reset before the early returns below, so they change
        // even when no player is attached.
        controlsVisible = false
        controlsHandler.removeCallbacksAndMessages(null)

        val exoView = guide_player_view ?: return
        val player = exoView.player ?: return
        // The control views are hidden only when player.f() returns true.
        if (player.f()) {
            if (withAnimation) {
                // The fade-out runs on the back button alone, and all control views become
                // invisible when it ends.
                val exitAnimation = AnimationUtils.loadAnimation(ctx, AppResources.Anim.fade_out)
                exitAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        hideControlViews()
                    }

                    override fun onAnimationStart(animation: Animation) {}
                })
                guide_back_button.startAnimation(exitAnimation)
            } else {
                hideControlViews()
            }
        }
    }

    private fun hideControlViews() {
        // Only in landscape is the navigation menu hidden along with the controls.
        if (landscape) {
            screen.getBaseActivity()?.navigationMenuPresenter?.shouldShowMenu = false
        }
        guide_back_button.visibility = View.INVISIBLE
        guide_title_txt.visibility = View.INVISIBLE
        guide_live_controls.visibility = View.INVISIBLE
        if (getChromecast().enabled) {
            media_route_button.visibility = View.INVISIBLE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-reads orientation so later hides and populate calls use the new landscape value.
        updateLayoutForOrientation()
    }

    var ready = true

    fun showNetworkError() {
        // Retry removes this dialog and then asks the screen to retry.
        dialog = DialogPresets.networkErrorDialog(ctx)
                .setPositiveText(ctx.resources.getString(AppResources.StringRes.error_retry))
                .apply {
                    positiveButtonAction = {
                        onNetworkErrorRetryButtonClicked()
                    }
                    setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT))
                }
        addView(dialog)
    }

    fun showCloseDialog() {
        // The positive button closes the screen rather than retrying.
        dialog = DialogPresets.videoErrorDialog(ctx).apply {
            positiveButtonAction = {
                screen.close()
            }

            setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT))
        }
        addView(dialog)
    }

    fun showNoGuide() {
        no_guide.visibility = View.VISIBLE
    }

    fun showNoLiveStream() {
        no_live_stream.visibility = View.VISIBLE
        no_live_stream_confirm.visibility = View.VISIBLE
    }

    var content = Channel2()

    fun populate(content: Channel2) {
        // The bottom inset equals the navigation menu item height when the menu is enabled,
        // otherwise 0. For example, a 56 px item height adds 56 to the live text's current bottom
        // padding in landscape and sets a 56 px bottom margin on the list.
        var bottomPadding = 0
        if (getNavigation().navigationMenu.enabled) {
            bottomPadding = ctx.resources.getDimension(AppResources.Dimen.nav_menu_item_height).toInt()
        }
        if (landscape) {
            val livePadding = guide_live_txt.paddingBottom + bottomPadding
            // setPadding also sets left, top and right padding to 0.
            guide_live_txt.setPadding(0, 0, 0, livePadding)
        }
        val params = guide_expandableListView.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, 0, 0, bottomPadding)
        guide_expandableListView.layoutParams = params;
        // Each call builds a new adapter from the items of the Channel2 passed in.
        val adapter = GuideExpandableAdapter(ctx, content.items);
        guide_expandableListView.setAdapter(adapter);
    }

    /** Shows the channel's live player under the overlay controls. */
    fun showPlayer(player: ag?, title: String) {
        // After a null player is set, hideControls returns early and leaves the control views
        // visible.
        guide_player_view.player = player
        guide_title_txt.text = title
    }

    fun setOnFinishCountDown(onFinishCountDownAction: () -> Unit) {}
    fun setOnConfirmPlayLive(onConfirmPlayLiveAction: () -> Unit) {}

    fun setStartIndex(startPosition: Int) {
        // Scrolls the list so the item at startPosition sits at the top with no offset.
        guide_expandableListView.setSelectionFromTop(startPosition, 0)
    }

    private fun onNetworkErrorRetryButtonClicked() {
        // Removes the dialog added by showNetworkError before the screen retries.
        removeView(dialog)
        screen.onNetworkErrorRetry()
    }

    private fun updateCaptionsIcon(checked: Boolean) {
        if (checked) {
            cc_toggle_button.setImageResource(AppResources.Drawable2.icon_closed_captioning_active)
            // The description is the subtitle string followed by " enabled" or " disabled",
            // matching the chosen icon.
            cc_toggle_button.contentDescription = "" +
                    "${resources.getString(AppResources.StringRes.subtitle_description)} enabled"
        } else {
            cc_toggle_button.setImageResource(AppResources.Drawable2.icon_closed_captioning_default)
            cc_toggle_button.contentDescription = "" +
                    "${resources.getString(AppResources.StringRes.subtitle_description)} disabled"

        }
    }

    companion object
}
