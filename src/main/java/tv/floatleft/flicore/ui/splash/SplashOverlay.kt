/*
 * Inflates the splash_overlay layout into itself as a plain RelativeLayout with no behaviour of
 * its own.
 */
package tv.floatleft.flicore.ui.splash

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import tv.floatleft.flicore.R

class SplashOverlay(ctx: Context) : RelativeLayout(ctx) {

    init {
        View.inflate(ctx, R.layout.splash_overlay, this)
    }

}
