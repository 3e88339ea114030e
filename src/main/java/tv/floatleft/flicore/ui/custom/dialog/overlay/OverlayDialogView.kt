package tv.floatleft.flicore.ui.custom.dialog.overlay

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.mvp2.PresentableView

/** The view of a dialog. */
open class OverlayDialogView(ctx: Context?, private val layoutRes: Int) : FrameLayout(ctx, null, 0), PresentableView<DialogPresenter> {

    override var presenter: DialogPresenter? = null

    /** An specific callback for clicking on the positive button in the dialog. */
    var positiveButtonAction: (() -> Unit)? = null
    /** An specific callback for clicking on the negative button in the dialog. */
    var negativeButtonAction: (() -> Unit)? = null
    /** An specific callback called when the dialog is dismissed (for whatever reason). */
    var dismissAction: (() -> Unit)? = null

    init {
        // Inflated into this view, so every lookup below searches the given layout. Either button
        // may be absent.
        FrameLayout.inflate(ctx, layoutRes, this)
        // The specific action runs first. The presenter then dismisses, so dismissAction always
        // fires after it.
        findViewById<View>(R.id.overlayDialogPositiveButton)?.setOnClickListener { view ->
            this.positiveButtonAction?.invoke()
            this.presenter?.onActionClicked(view)
        }
        findViewById<View>(R.id.overlayDialogNegativeButton)?.setOnClickListener { view ->
            this.negativeButtonAction?.invoke()
            this.presenter?.onActionClicked(view)
        }
        // Posted so the focus request runs from the message queue rather than during construction.
        this.post {
            findViewById<View>(R.id.overlayDialogPositiveButton)?.requestFocus()
        }
    }

    /** Sets the title of the dialog. */
    fun setTitle(title: String?): OverlayDialogView {
        // The layout must contain this view. A missing one makes the cast throw.
        val view = findViewById<TextView>(R.id.overlayDialogTitle)
        setTextOrHide(view, title)
        return this
    }

    /** Sets the message text for the dialog. */
    fun setMessage(msg: String?): OverlayDialogView {
        val view = findViewById<TextView>(R.id.overlayDialogMessage)
        setTextOrHide(view, msg)
        return this
    }

    /** Sets the text of the positive action button. */
    fun setPositiveText(text: String?): OverlayDialogView {
        val view = findViewById<Button>(R.id.overlayDialogPositiveButton)
        setTextOrHide(view, text)
        return this
    }

    /** Sets the text of the negative action button. */
    fun setNegativeText(text: String?): OverlayDialogView {
        val view = findViewById<Button>(R.id.overlayDialogNegativeButton)
        setTextOrHide(view, text)
        return this
    }

    /**
     * A null text hides the view, while an empty string leaves it visible and blank. Setting text
     * later never makes a hidden view visible again.
     */
    private fun setTextOrHide(view: TextView, text: String?) {
        if (text != null) {
            view.text = text
        } else {
            view.visibility = View.GONE
        }
    }
}
