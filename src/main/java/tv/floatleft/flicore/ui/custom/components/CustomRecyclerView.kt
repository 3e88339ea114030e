/*
 * List that can step through its items on a timer, report its first visible adapter position to a
 * listener, and keep layout manager state across save and restore. The scroll listener added in
 * init switches auto-scroll on when idle or settling and off while dragging, and records a scroll
 * fraction. A carousel nested in an outer list links to it through verticalContainer, so it only
 * advances while that list sits at its top. Saved layout state is held after restore and applied
 * when the next adapter is set. Every timed callback goes through one Handler, so clearing it
 * stops auto-scroll.
 */
package tv.floatleft.flicore.ui.custom.components

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import tv.floatleft.flicore.info.DeviceInfo.DeviceHelper
import tv.floatleft.flicore.util.handler.postDelayed

open class CustomRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(
    context, attrs, defStyleAttr
) {


    /**
     * Called with the first child's adapter position on each scroll state change and on each
     * auto-advance.
     */
    interface OnPositionChangeListener {
        fun onPositionChanged(position: Int)
    }

    /**
     * Held from onRestoreInstanceState until the next setAdapter call applies it.
     */
    private var savedLayoutManagerState: Parcelable? = null
    /**
     * A no-argument Handler posts to the looper of the thread that builds the view.
     */
    private val handler = Handler()
    protected val TAG = this.javaClass.simpleName

    var autoScrollEnabled: Boolean = false
        set(value) {
            // auto-scroll is only scheduled when the device check fails; any other case stops it
            field = value
            if (value) {
                if (!DeviceHelper.isTelevision(context)) {
                    scheduleAutoScroll()
                    return
                }
            }
            // A null token removes every queued callback and message, including the repeating
            // auto-scroll task.
            handler.removeCallbacksAndMessages(null)
        }

    private var targetPosition = 0
    /**
     * Scroll fraction from computeScrollPercentage; a nested carousel reads its container's value
     * and treats 0 as "at the top".
     */
    var verticalScrollPercentage = 0f
    var verticalContainer: CustomRecyclerView? = null
    var leftScrollAnchor = 0
    var positionChangeListener: OnPositionChangeListener? = null

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
                positionChangeListener?.onPositionChanged(position)
                when (newState) {
                    // Going through the setter restarts the DELAY wait, so a drag pushes the next
                    // advance back by a full period.
                    SCROLL_STATE_IDLE, SCROLL_STATE_SETTLING -> autoScrollEnabled = true
                    SCROLL_STATE_DRAGGING -> autoScrollEnabled = false
                }
                verticalScrollPercentage = CustomRecyclerView.computeScrollPercentage(this@CustomRecyclerView)
            }
        })
    }

    // Every DELAY ms, advances to the next item (wrapping to the first) while the vertical container is at its top.
    private fun scheduleAutoScroll() {
        val adapter = adapter
        // With no adapter or no items nothing is posted, and the loop stays stopped until the
        // setter runs again.
        if (adapter != null && adapter.itemCount > 0) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(DELAY) {
                val firstView = getChildAt(0)
                var firstVisible = getChildAdapterPosition(firstView)
                val verticalContainer = verticalContainer
                if (verticalContainer != null && verticalContainer.verticalScrollPercentage == 0f) {
                    if (firstVisible >= 0) {
                        // With 5 items, a first visible position of 4 wraps to 0 and a position of
                        // 2 moves to 3; a negative position starts again from 0.
                        if (++firstVisible >= adapter.itemCount) {
                            firstVisible = 0
                        }
                    } else {
                        firstVisible = 0
                    }
                    targetPosition = firstVisible
                    positionChangeListener?.onPositionChanged(targetPosition)
                    scrollToPosition(targetPosition)
                }
                // Rescheduled whether or not it advanced, so the timer keeps ticking while the
                // container is scrolled away.
                scheduleAutoScroll()
            }
        }
    }

    // Auto-scroll stops while detached and starts again when the view is attached
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reassigning runs the setter again, rescheduling only if auto-scroll was on.
        autoScrollEnabled = autoScrollEnabled
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        // These keys must match those read in onRestoreInstanceState.
        bundle.putParcelable("saved-super-state", super.onSaveInstanceState())
        val layoutManager = layoutManager
        if (layoutManager != null) bundle.putParcelable(
            "saved-layout-manager-state", layoutManager.onSaveInstanceState()
        )
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var state = state
        if (state is Bundle) {
            savedLayoutManagerState = state.getParcelable("saved-layout-manager-state")
            // The inner super state is unwrapped before it is passed up, since the superclass
            // expects its own saved state.
            state = state.getParcelable("saved-super-state")
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state)
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        if (savedLayoutManagerState != null) {
            // Cleared after one use, so later adapter changes keep their own scroll position.
            layoutManager?.onRestoreInstanceState(savedLayoutManagerState)
            savedLayoutManagerState = null
            // after the restored layout settles, hand the focus to the first fully shown child
            postDelayed({
                val currentlyFocusedView =
                    getChildAt(0)
                val currentlyFocusedId = currentlyFocusedView?.top
                // If there is no first child or its top is not 0 (for example -40, partly scrolled
                // off), the second child is chosen; focus moves only while this list already holds
                // it.
                val shouldRequestFocus = currentlyFocusedId == null || currentlyFocusedId != 0
                this@CustomRecyclerView.layoutManager?.getChildAt(if (shouldRequestFocus) 1 else 0)?.let {
                    if (hasFocus() && !it.hasFocus()) it.requestFocus()
                }

            }, 100)
        }
    }

    companion object {
        private const val DELAY: Long = 8000

        /**
         * Without a container, offset 300, range 2000 and extent 800 give 300 / 1200 = 0.25, and a
         * list with nothing to scroll gives 0; with a container, the container's values are used
         * instead.
         */
        private fun computeScrollPercentage(view: CustomRecyclerView): Float {
            if (view.verticalContainer == null) {
                val verticalScrollOffset: Int = view.computeVerticalScrollOffset()
                val verticalScrollExtent: Int = view.computeVerticalScrollExtent()
                val scrollable = view.computeVerticalScrollRange().toFloat() - verticalScrollExtent.toFloat()
                return if (scrollable > 0f) verticalScrollOffset / scrollable else 0f
            } else {
                val verticalContainer = view.verticalContainer
                val verticalScrollOffset: Int = verticalContainer!!.computeVerticalScrollOffset()
                val verticalScrollExtent: Int = verticalContainer.computeVerticalScrollExtent()
                return verticalScrollOffset / (
                        verticalContainer.computeVerticalScrollRange()
                            .toFloat() - verticalScrollExtent.toFloat())
            }
        }
    }
}
