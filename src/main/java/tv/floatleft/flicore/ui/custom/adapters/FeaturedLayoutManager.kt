package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context
import android.view.View

open class FeaturedLayoutManager(context: Context) : HorizontalLinearLayoutManager(context) {
    // Keeps focus on the first or last item instead of leaving the row
    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        val pos = getPosition(focused)
        when (direction) {
            // With a single item, position 0 is also itemCount - 1, so focus stays put in both
            // directions.
            View.FOCUS_RIGHT -> if (pos == itemCount - 1) return focused
            View.FOCUS_LEFT -> if (pos == 0) return focused
        }
        return super.onInterceptFocusSearch(focused, direction)
    }
}
