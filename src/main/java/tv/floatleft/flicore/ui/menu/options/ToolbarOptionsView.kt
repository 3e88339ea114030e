/*
 * An OptionsView that also swaps the hosting activity's toolbar background when created.
 */
package tv.floatleft.flicore.ui.menu.options

import android.app.Activity
import android.content.Context
import android.support.v7.widget.Toolbar
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuMarker

class ToolbarOptionsView(ctx: Context, menuDelegate: NavigationMenuMarker) :
        OptionsView(ctx) {

    init {
        (context as Activity).findViewById<Toolbar>(R.id.toolbar)?.let {
            it.setBackgroundResource(
                    R.drawable.options_toolbar_background)
        }
    }
}
