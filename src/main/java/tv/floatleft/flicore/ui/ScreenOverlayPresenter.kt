package tv.floatleft.flicore.ui

import android.view.ViewGroup
import com.tortarix.magellan.support.SingleActivity
import tv.floatleft.flicore.data.domain.Content

/**
 * Holds the overlay (a springboard renderer) shown over the current screen, so Back can take it
 * down before it reaches the screen.
 */
class ScreenOverlayPresenter {

    /** The overlay while the screen it was shown on (its container's) is the current one: it does not outlive it. */
    var overlay: ItemRenderer? = null
        get() = field?.takeIf { overlayContainer === SingleActivity.c().a().view }
    var overlayContainer: ViewGroup? = null

    /** Shows the content through the renderer in the container, replacing any overlay shown. */
    fun show(container: ViewGroup?, content: Content, renderer: ItemRenderer) {
        overlay?.renderLayout(overlayContainer)
        overlay = renderer
        overlayContainer = container
        renderer.renderData(container, content)
    }
}
