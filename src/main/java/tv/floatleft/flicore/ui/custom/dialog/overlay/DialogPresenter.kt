/*
 * Shows one overlay dialog at a time inside a container. Attaching a view clears any earlier one,
 * then shows and fills the container and focuses the positive button. Detaching or clicking an
 * action dismisses it.
 */
package tv.floatleft.flicore.ui.custom.dialog.overlay

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.mvp.BasePresenter

/** A presenter for dialog views. */
class DialogPresenter(ctx: Context, private val container: ViewGroup) : BasePresenter<OverlayDialogView>(ctx) {

    private var boundView: OverlayDialogView? = null

    /** @inheritDoc. */
    override fun onViewAttached(view: OverlayDialogView) {
        super.onViewAttached(view)
        // A view that is already bound is removed before the new one is added, so the container
        // never holds two dialogs.
        if (hasBoundView()) {
            container.removeAllViews()
        }
        container.visibility = View.VISIBLE
        view.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        boundView = view
        container.addView(view)
        view.findViewById<View>(R.id.overlayDialogPositiveButton).requestFocus()
    }

    /** Whether there is a bound view to this presenter or not. */
    fun hasBoundView() = boundView != null

    /** @inheritDoc. */
    override fun onViewDetached() {
        super.onViewDetached()
        dismissView()
    }

    private fun dismissView() {
        // Runs the dialog's own dismiss callback before the reference is cleared, so it fires on
        // both detach and action clicks; with no bound view it is skipped.
        boundView?.dismissAction?.invoke()
        container.removeAllViews()
        container.visibility = View.GONE
        // After this, hasBoundView returns false until the next attach.
        boundView = null
    }

    /** Callback for action click. */
    fun onActionClicked(view: View) {
        dismissView()
    }
}
