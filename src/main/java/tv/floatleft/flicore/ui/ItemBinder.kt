/*
 * Records the last container and renderer passed to bind, then has that renderer draw the content
 * into that container.
 */
package tv.floatleft.flicore.ui

import android.view.ViewGroup
import tv.floatleft.flicore.data.domain.Content

class ItemBinder {

    var renderer : ItemRenderer? = null
    var container : ViewGroup? = null

    fun bind(container : ViewGroup, content: Content, renderer: ItemRenderer) {
        this.container = container
        this.renderer = renderer
        this.renderer?.renderData(container, content)
    }
}
