/*
 * A LinearLayoutManager fixed to horizontal, non-reversed layout, open as a base for row managers.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

open class HorizontalLinearLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
}
