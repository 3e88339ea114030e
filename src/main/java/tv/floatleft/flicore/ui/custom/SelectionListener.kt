/*
 * Callbacks invoked when a show or video is picked or a cell gains focus.
 */
package tv.floatleft.flicore.ui.custom

import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video

interface SelectionListener {
    fun onSeriesSelected(show: Show)
    fun onContentSelected(video: Video)
    fun onFocus(position: Int)
}
