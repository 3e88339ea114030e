/*
 * Hosts the video player screen: it inflates the player layout, asks for landscape and sticky
 * immersive system UI, and keeps the overlay controls (back, title, cast, live badge) in step with
 * the player's own controller. showContent binds a player and content and schedules an animated
 * hide; controller visibility changes then drive showControls and hideControls, and both cancel or
 * use the shared handler. Views are looked up through findCachedView, which memoises each id. A
 * network error adds a retry dialog whose button either resumes the screen's player or, while the
 * screen state is still initializing, puts the dialog back after 25 ms.
 */
package tv.floatleft.flicore.ui.video

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.support.v7.app.MediaRouteButton
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.exoplayer2.ag
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.tortarix.magellan.BaseScreenView

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.config.getChromecast
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiMode
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiVisibilityDelegate
import tv.floatleft.flicore.ui.requesters.systemui.SystemUiVisibilityRequester
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.closeScreenAction
import tv.floatleft.flicore.ui.custom.dialog.overlay.OverlayDialogView as MessageDialogView
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets.networkErrorDialog
import tv.floatleft.flicore.util.property.weakReference
import tv.floatleft.flicore.vast.toMillis
import tv.floatleft.flicore.util.android.appTypeface

class VideoPlayerView(private val ctx: Context) : BaseScreenView<VideoPlayerScreen>(ctx), OrientationRequester, SystemUiVisibilityRequester {

    /**
     * Resolved from the constructor context; null when that context does not implement the
     * delegate interface, and the system UI delegate below works the same way.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference { ctx as? OrientationRequestDelegate }

    override val systemUiVisibilityRequestDelegate: SystemUiVisibilityDelegate? by weakReference { ctx as? SystemUiVisibilityDelegate }

    private var content: Content? = null
    var dialog: MessageDialogView? = null
        get() = field
        set(nextDialog) {
            field = nextDialog
        }

    private var isLive = false
    /**
     * Created on first use by findCachedView and maps view ids to looked-up views.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        inflate(ctx, R.layout.video_view, this)
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)

        // Set fonts
        findCachedView<TextView>(R.id.title_txt).typeface = appTypeface
        // Each findCachedView call after the first for an id reuses the cached view instead of
        // walking the hierarchy again.
        findCachedView<TextView>(R.id.exo_position).typeface = appTypeface
        findCachedView<TextView>(R.id.exo_duration).typeface = appTypeface

        findCachedView<ImageButton>(R.id.back_button).setOnClickListener { BackClickAction(this)() }
        findCachedView<ImageButton>(R.id.exo_subtitle).setOnClickListener {
            // Flipping the flag runs ClosedCaptionsProperty.afterChange, which swaps the subtitle
            // icon before the interactor is called.
            closedCaptionsEnabled = !closedCaptionsEnabled
            with (screen) {
                videoInteractor.setAutoPlay(closedCaptionsEnabled) { _, _ ->
                    onClosedCaptionsChanged(closedCaptionsEnabled)
                }
            }
        }

        // Matches the 3200 ms delay of HideControlsRunnable posted in showContent, so the overlay
        // and the controller disappear together.
        findCachedView<SimpleExoPlayerView>(R.id.player_view).setControllerShowTimeoutMs(3200)
        findCachedView<SimpleExoPlayerView>(R.id.player_view).setControllerVisibilityListener { visibility ->
            handler.removeCallbacksAndMessages(null)
            if (visibility == View.GONE)
                hideControls(false)
            else
                showControls(isLive)
        }

        if (getChromecast().enabled) {
            findCachedView<MediaRouteButton>(R.id.media_route_button).visibility = View.VISIBLE
            findCachedView<MediaRouteButton>(R.id.media_route_button).setOnClickListener(CastButtonClickListener)

            CastButtonFactory.setUpMediaRouteButton(
                    ctx.applicationContext,
                    findCachedView(R.id.media_route_button)
            )

            // During init the screen may still be null, in which case the shared CastContext is
            // not stored on the activity.
            screen?.let { it.getBaseActivity() }?.castContext = CastContext.getSharedInstance(ctx)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending HideControlsRunnable so it cannot run against a detached view, then
        // gives the normal system UI back.
        handler.removeCallbacksAndMessages(null)
        forwardVisibility(SystemUiMode.Normal.mask)
    }

    override fun onWindowSystemUiVisibilityChanged (visibility: Int) {
        super.onWindowSystemUiVisibilityChanged(visibility)
        // Any system UI visibility change is answered by asking for sticky immersive again, which
        // keeps bars hidden while this view is attached.
        forwardVisibility(SystemUiMode.StickyImmersive.mask)
    }

    fun showContent(player: ag?, content: Content) {
        forwardVisibility(SystemUiMode.StickyImmersive.mask)
        this.content = content
        // Non-Video content, or a Video without videoInfo, counts as not live.
        isLive = (content as? Video)?.videoInfo?.isLive ?: false
        showControls(isLive)
        handler.postDelayed(HideControlsRunnable(this), 3200)
        findCachedView<SimpleExoPlayerView>(R.id.player_view).player = player
        findCachedView<TextView>(R.id.title_txt).text = content.title

        // Live streams hide the seek bar and transport buttons with INVISIBLE, keeping their
        // layout space, and show the live label instead.
        if (isLive) {
            findCachedView<LinearLayout>(R.id.exo_player_timebar).visibility = View.INVISIBLE
            findCachedView<LinearLayout>(R.id.exo_player_playback_controls).visibility = View.INVISIBLE
            findCachedView<TextView>(R.id.live_txt).visibility = View.VISIBLE
        } else {
            findCachedView<LinearLayout>(R.id.exo_player_timebar).visibility = View.VISIBLE
            findCachedView<LinearLayout>(R.id.exo_player_playback_controls).visibility = View.VISIBLE
            findCachedView<TextView>(R.id.live_txt).visibility = View.GONE
        }

        findCachedView<SimpleExoPlayerView>(R.id.player_view).requestFocus()
    }

    /**
     * The parameter shadows the isLive field; callers pass the field, so live_controls appears
     * only for live content.
     */
    fun showControls(isLive: Boolean) {
        findCachedView<ImageButton>(R.id.back_button).visibility = View.VISIBLE
        findCachedView<TextView>(R.id.title_txt).visibility = View.VISIBLE
        if (getChromecast().enabled) {
            findCachedView<MediaRouteButton>(R.id.media_route_button).visibility = View.VISIBLE
        }
        findCachedView<SimpleExoPlayerView?>(R.id.player_view)?.a()
        if (isLive)
            findCachedView<RelativeLayout>(R.id.live_controls).visibility = View.VISIBLE
    }

    fun hideControls(isAnimated: Boolean) {

        // Without a bound player nothing is hidden, and the method also returns early unless the
        // player's f() is true.
        val player = findCachedView<SimpleExoPlayerView?>(R.id.player_view)?.player ?: return
        if (!player.f()) return

        if (isAnimated) {

            val fadeOutAnim = AnimationUtils.loadAnimation(ctx, R.anim.fade_out)
            fadeOutAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    hideControlsImmediately()
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })

            // One Animation instance drives all three views, so its single end callback hides
            // everything at once.
            findCachedView<ImageButton>(R.id.back_button).startAnimation(fadeOutAnim)
            findCachedView<TextView>(R.id.live_txt).startAnimation(fadeOutAnim)
            findCachedView<RelativeLayout>(R.id.live_controls).startAnimation(fadeOutAnim)

        } else {

            hideControlsImmediately()

        }
    }

    fun hideControlsImmediately(){
        findCachedView<ImageButton>(R.id.back_button).visibility = View.INVISIBLE
        findCachedView<TextView>(R.id.title_txt).visibility = View.INVISIBLE
        if (getChromecast().enabled) {
            findCachedView<MediaRouteButton>(R.id.media_route_button).visibility = View.INVISIBLE
        }
        findCachedView<RelativeLayout>(R.id.live_controls).visibility = View.INVISIBLE

        findCachedView<SimpleExoPlayerView>(R.id.player_view).b()
    }

    fun showNetworkErrorDialog() {
        dialog = networkErrorDialog(ctx).setNegativeText(ctx.resources.getString(R.string.error_retry))

        // Set the callback action
        dialog?.negativeButtonAction = ::onNetworkErrorRetryButtonClicked

        // Filling the parent lets the dialog cover the whole player.
        dialog?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )

        addView(dialog)
    }

    fun setAdMarkers (content: Content) {
        // Throws ClassCastException when content is not a Video. Each cue point start becomes one
        // marker via toMillis, so two cue points give two markers.
        val markers = (content as Video).cuePoints.map { it.startPosition.toMillis() }

        val markersArray = markers.toLongArray()
        // Every marker starts unplayed: two markers give [false, false].
        val playedArray = MutableList(markersArray.size) { false }.toBooleanArray()

        // Goes through setAdMarkersDirect because CustomAdMarkerTimeBar ignores markers set
        // through the normal setAdGroupTimesMs path.
        findCachedView<CustomAdMarkerTimeBar>(R.id.exo_progress).setAdMarkersDirect(markersArray, playedArray, markersArray.size)
    }

    fun onNetworkErrorRetryButtonClicked() {
        // Remove video dialog
        removeView(dialog)

        val screen = screen

        val repository = screen.getScreenState()

        if (repository != null) {

            // Once initialization is finished the player can simply resume; otherwise the dialog
            // is shown again after 25 ms, so the user keeps a retry button until the state is
            // ready.
            if (!repository.initializing) {
                screen.resumePlayer()

            } else {
                val playerView = screen.view as VideoPlayerView
                val retryAction: () -> Unit = { playerView.showNetworkErrorDialog() }
                Handler().postDelayed(retryAction, 25)

            }
        }

    }

    private fun updateSubtitleButton(newValue: Boolean) {
        if (newValue) {
            findCachedView<ImageButton>(R.id.exo_subtitle).setImageResource(R.drawable.icon_closed_captioning_active)
            // The spoken description adds "enabled" or "disabled" after the localized label for
            // accessibility.
            findCachedView<ImageButton>(R.id.exo_subtitle).contentDescription = "${resources.getString(R.string.subtitle_description)} enabled"
        }
        else {
            findCachedView<ImageButton>(R.id.exo_subtitle).setImageResource(R.drawable.icon_closed_captioning_default)
            findCachedView<ImageButton>(R.id.exo_subtitle).contentDescription = "${resources.getString(R.string.subtitle_description)} disabled"
        }
    }

    /**
     * Starts as false; every assignment, even of the same value, refreshes the subtitle button
     * through afterChange.
     */
    var closedCaptionsEnabled: Boolean by ClosedCaptionsProperty(false, this)

    private class ClosedCaptionsProperty(initialValue: Boolean, private val view: VideoPlayerView) : ObservableProperty<Boolean>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            view.updateSubtitleButton(newValue)
        }

    }

    /** The start of an ad break needs nothing from the view: the ad brings its own. */
    fun noOpStart(cuePoint: CuePoint?) {}

    /** Playback has started, so a retry dialog left on screen goes. */
    fun onPlaybackStarted() {
        // Removes the dialog view but keeps the reference in the dialog field.
        dialog?.let { removeView(it) }
    }

    /**
     * Unchecked generic cast: asking for the wrong type fails at the assignment site, not here. A
     * missing id stores null and is looked up again on the next call.
     */
    fun <T : View?> findCachedView(id: Int): T {

        if (viewCache == null) viewCache = HashMap()

        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }

        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    /**
     * Shared by showContent, the controller listener and onDetachedFromWindow, each of which
     * clears all its pending callbacks.
     */
    private val handler = Handler()

    private class HideControlsRunnable(val view: VideoPlayerView) : Runnable {
        override fun run() {
            // Run from the delayed post in showContent, it always asks for the animated fade.
            view.hideControls(true)
        }
    }

    private class BackClickAction(val view: VideoPlayerView) : () -> Unit {
        override fun invoke() {
            with (view) {
                // Delegates back navigation to the screen and assumes the screen is non-null when
                // clicked.
                screen.handleBack()
            }
        }
    }

    companion object

    private object CastButtonClickListener: View.OnClickListener {

        override fun onClick(view: View?) {
            // The click handler only records a navigation event for the cast button.
            Analytics.navigationTracker.setPath("/Cast Button").setTitle("Cast Button").track()
        }

    }

}
