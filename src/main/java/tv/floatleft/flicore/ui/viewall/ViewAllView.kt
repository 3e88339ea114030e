package tv.floatleft.flicore.ui.viewall

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.custom.SelectionListener
import tv.floatleft.flicore.util.property.delegates.weakReference

class ViewAllView(context: Context, viewAll: ViewAll) : BaseScreenView<ViewAllScreen>(context), OrientationRequester, SelectionListener {

    /**
     * Null when the context does not implement OrientationRequestDelegate.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by weakReference {
        context as? OrientationRequestDelegate
    }

    override fun onFocus(index: Int) {
        TODO("not implemented")
    }

    override fun onSeriesSelected(content: Show) {
        TODO("not implemented")
    }

    override fun onContentSelected(content: Video) {
        TODO("not implemented")
    }

    /**
     * ViewAllScreen calls this after a successful load, and directly when the category already has
     * content.
     */
    fun refresh() {
        // Not implemented
    }

}
