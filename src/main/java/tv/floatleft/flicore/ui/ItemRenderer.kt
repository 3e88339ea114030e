/*
 * Contract for drawing an item: one call builds the layout, another fills in content.
 */
package tv.floatleft.flicore.ui

import android.view.ViewGroup
import tv.floatleft.flicore.data.domain.Content

interface ItemRenderer {
    fun renderLayout(parent: ViewGroup?)
    fun renderData(parent: ViewGroup?, content: Content?)
}
