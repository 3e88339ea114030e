package tv.floatleft.flicore.ui.menu.options.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.getAppInfo
import tv.floatleft.flicore.vast.applyDefaultFont
import tv.floatleft.flicore.ui.menu.options.presenter.OptionsPresenter

/**
 * Base option list footer implementation.
 */

open class FooterView @JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(
        ctx,
        attrs,
        defStyleAttr
), FooterContract {
    override var presenter: OptionsPresenter? = null

    init {
        inflate(ctx, R.layout.options_footer, this)

        with(
                findViewById<TextView>(
                        R.id.help_text
                )
        ) {
            // The client contact label fills the placeholder in the help_text string resource;
            // with a null context the label is set to an empty string.
            text = context?.getString(R.string.help_text, getAppInfo().clientContactLabel) ?: ""
            this.applyDefaultFont()
        }
    }

    override fun setCopyright(text: String) {
        with(
                findViewById<TextView>(
                        R.id.copyright_label
                )
        ) {
            this.text = text

            this.applyDefaultFont()
        }
    }
}
