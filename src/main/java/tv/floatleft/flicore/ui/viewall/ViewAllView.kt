/*
 * Draws the grid for a ViewAllScreen: a label with the category title and a poster grid that is
 * filled from the screen's category each time refresh is called. As a SelectionListener, it takes
 * selections from the grid adapter and forwards them unchanged to the screen.
 */
package tv.floatleft.flicore.ui.viewall

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.custom.SelectionListener
import tv.floatleft.flicore.ui.custom.adapters.PosterGridAdapter
import tv.floatleft.flicore.ui.custom.components.CustomGridRecyclerView
import tv.floatleft.flicore.util.property.weakReference

class ViewAllView(context: Context, viewAll: ViewAll) : BaseScreenView<ViewAllScreen>(context), OrientationRequester, SelectionListener {

    /**
     * Held weakly, and null when the context is not an OrientationRequestDelegate.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference {
        context as? OrientationRequestDelegate
    }

    init {
        View.inflate(context, R.layout.grid, this)
        // The label uses the title passed in rather than the screen's category, so it is set once
        // and does not change on refresh.
        findViewById<TextView>(R.id.gridLabel).text = viewAll.category.title
    }

    override fun onFocus(index: Int) = screen.onFocus(index)

    override fun onSeriesSelected(content: Show) = screen.onSeriesSelected(content)

    override fun onContentSelected(content: Video) = screen.onContentSelected(content)

    fun refresh() {
        // The screen's category, in the configured grid columns.
        val grid = findViewById<CustomGridRecyclerView>(R.id.gridContent)
        // Each call sets the column count first so the new layout manager uses the same value. It
        // then builds a new adapter, so a replaced category is shown.
        grid.columns = resources.getInteger(R.integer.columns)
        grid.layoutManager = GridLayoutManager(context, grid.columns)
        grid.adapter = PosterGridAdapter(screen.category, this)
    }

}
