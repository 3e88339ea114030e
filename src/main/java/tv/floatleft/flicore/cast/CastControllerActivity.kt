/*
 * Expanded Cast controller screen that adds its own options menu carrying a Cast route button.
 */
package tv.floatleft.flicore.cast

import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import tv.floatleft.flicore.R

class CastControllerActivity : ExpandedControllerActivity() {

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.expanded_controller, menu)
        // Binds the media route item to the Cast framework so it opens device selection; returning
        // true shows the menu.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }
}
