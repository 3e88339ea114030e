package tv.floatleft.flicore.ui

import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.Guide
import tv.floatleft.flicore.data.domain.Series
import tv.floatleft.flicore.data.domain.ViewAll

/**
 * What a content-home view reports to its screen: selections, focus changes, the row to load next
 * and the menu key on a cell.
 */
interface ViewEventListener : LogoDisplay {
    fun onVideoSelected(content: Content, position: Int)
    fun onContentSelected(content: Content, position: Int)
    fun onSeriesSelected(series: Series)
    fun onGuideSelected(guide: Guide)
    fun onViewAllSelected(viewAll: ViewAll)
    fun onVideoFocused(content: Content, position: Int)
    fun onContentFocused(content: Content, position: Int)
    fun onSeriesFocused(series: Series, position: Int)
    fun onLoadContentAt(index: Int)
    fun onMenuKey(categoryPosition: Int, rowPosition: Int)
}
