/*
 * Computes the pixel height of featured items from dimension resources. On non-TV devices that
 * define no fixed item width, it instead multiplies a width by a ratio resource.
 */
package tv.floatleft.flicore.info

import android.content.Context
import android.util.TypedValue
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.info.DeviceInfo.DeviceHelper

class LayoutSizes {
    companion object {
        private fun readItemWidth(context: Context): Int {
            var value = 0
            try {
                // Any lookup failure, such as a missing resource, leaves 0, which
                // computeItemHeight treats as no fixed width.
                value = context.resources.getDimensionPixelSize(tv.floatleft.flicore.AppResources.Dimen.featured_item_width)
            } catch (e: Exception) {
            }
            return value
        }

        fun computeItemSize(context: Context, constraint: Int = 1, ratioRes: Int = AppResources.Dimen.featured_cell_ratio): Int {
            return computeItemHeight(context, constraint, ratioRes)
        }

        private fun computeItemHeight(context: Context, layoutConstraint: Int = 1, ratioRes: Int = AppResources.Dimen.featured_cell_ratio): Int {
            val ratio = TypedValue()
            context.resources.getValue(ratioRes, ratio, true)

            var height = 0
            try {
                height = context.resources.getDimensionPixelSize(tv.floatleft.flicore.AppResources.Dimen.featured_item_height)
            } catch (e: Exception) {
            }

            val customWidth = readItemWidth(context)

            // The resource height is kept on TV devices and whenever a fixed width exists; only
            // otherwise is it replaced.
            if (!DeviceHelper.isTelevision(context) && customWidth == 0) {
                // No fixed item width, so we compute item height using aspect ratio
                var width = context.resources.displayMetrics.widthPixels
                if (layoutConstraint == 1) {
                    if (!DeviceHelper.isLandscape(context) && !DeviceHelper.isTablet(context)) {
                        // With constraint 1, when DeviceHelper reports neither landscape nor
                        // tablet, the screen height is used as the width.
                        width = context.resources.displayMetrics.heightPixels
                    }
                }

                // For example, a ratio of 0.5 with a width of 1080 gives a height of 540, with any
                // fraction truncated.
                height = (ratio.float * width).toInt()
            }

            return height
        }
    }
}
