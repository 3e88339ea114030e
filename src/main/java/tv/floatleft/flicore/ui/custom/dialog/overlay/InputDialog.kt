/*
 * A text-input overlay dialog whose positive button can be used only while the input field holds
 * non-blank text. The public constructor inflates the fixed input layout. Init then subscribes to
 * the field's text changes, turns each CharSequence into a String, and switches the button's
 * enabled state, typeface and alpha.
 */
package tv.floatleft.flicore.ui.custom.dialog.overlay

import android.content.Context
import tv.floatleft.flicore.AppResources
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.jakewharton.rxbinding.widget.RxTextView
import rx.functions.Func1
import tv.floatleft.flicore.R

class InputDialog private constructor(ctx: Context, layout: Int) : OverlayDialogView(ctx, layout) {


    object TextToStringMapper : Func1<CharSequence, String>  {
        override fun call(text: CharSequence) = text.toString()
    }

    constructor(ctx: Context) : this(ctx, AppResources.Layout.text_input_dialog)

    init {
        val input = findViewById<EditText>(R.id.inputField)
        // The positive button is only usable while the input is not blank.
        RxTextView.textChanges(input).map(TextToStringMapper)
                .subscribe {
                    // Whitespace-only text counts as blank, so "  " disables the button just as
                    // empty text does.
                    if (it.isNotBlank()) {
                        findViewById<View>(R.id.overlayDialogPositiveButton).isEnabled = true
                        findViewById<Button>(R.id.overlayDialogPositiveButton).typeface = Typeface.DEFAULT_BOLD
                        findViewById<View>(R.id.overlayDialogPositiveButton).alpha = 1f
                    } else {
                        // The disabled state is shown with the regular typeface at half opacity,
                        // against bold at full opacity when enabled.
                        findViewById<View>(R.id.overlayDialogPositiveButton).isEnabled = false
                        findViewById<Button>(R.id.overlayDialogPositiveButton).typeface = Typeface.DEFAULT
                        findViewById<View>(R.id.overlayDialogPositiveButton).alpha = 0.5f
                    }
                }
    }

}
