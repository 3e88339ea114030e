package tv.floatleft.flicore.ui.menu.options.view

import android.content.Context
import android.util.AttributeSet

/**
 * Option list footer implementation.
 */

class OptionsFooterView @JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FooterView(
        ctx,
        attrs,
        defStyleAttr
)
