/*
 * Grid list that handles up and down D-pad presses itself, so focus moves one whole row at a time.
 * On a key down it looks up the child `columns` positions away, smooth-scrolls by the vertical gap
 * to that child and remembers it; onScrollStateChanged then gives it focus once scrolling stops.
 * While a scroll is running, all key events are consumed so presses cannot pile up ahead of the
 * scroll. The caller must set columns to the grid's span count for the row jump to line up.
 */
package tv.floatleft.flicore.ui.custom.components

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View

class CustomGridRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    RecyclerView(context, attrs, defStyleAttr) {
    private var pendingFocusView: View? = null
    /**
     * Number of adapter positions per row; at 0 the up or down target is the focused item itself.
     */
    var columns = 0
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            when (scrollState) {
                SCROLL_STATE_IDLE -> {
                    // idle: move the focus by a whole row below
                }
                SCROLL_STATE_DRAGGING -> return true
                SCROLL_STATE_SETTLING -> return true
            }
            val keyCode = event.keyCode
            var newFocusView: View? = null
            if (focusedChild != null) {
                val layoutManager = layoutManager
                // The cast needs a GridLayoutManager; any other layout manager throws
                // ClassCastException here.
                val currentPosition = (layoutManager as GridLayoutManager).getPosition(focusedChild)
                when (keyCode) {
                    // With columns 4 and the focused item at position 6, down targets 10 and up
                    // targets 2; findViewByPosition gives null when that position is not laid out,
                    // and the press then falls through to default handling.
                    KeyEvent.KEYCODE_DPAD_DOWN -> newFocusView =
                        layoutManager.findViewByPosition(currentPosition + columns)
                    KeyEvent.KEYCODE_DPAD_UP -> newFocusView =
                        layoutManager.findViewByPosition(currentPosition - columns)
                }
            }
            if (newFocusView != null) {
                // With the target at y=540 and the focused child at y=300, the list scrolls by
                // 240, bringing the target row to where the focused row was.
                val scrollDistance = if (focusedChild != null) (newFocusView.y - focusedChild.y).toInt() else 0
                if (Math.abs(scrollDistance) >= 0) {
                    smoothScrollBy(0, scrollDistance)
                    // Focus is not moved yet; it is handed over when the scroll comes to rest.
                    pendingFocusView = newFocusView
                }
                return true
            }
            return super.dispatchKeyEvent(event)
        }
        // Every other key is also swallowed while the list is dragging or settling.
        if (scrollState != SCROLL_STATE_IDLE) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) {
            // The remembered view is cleared after use, so each key press moves focus only once.
            pendingFocusView?.let {
                if (!it.hasFocus()) {
                    it.requestFocus()
                }
                pendingFocusView = null
            }

        }
    }

}
