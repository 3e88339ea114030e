/*
 * Base for fonts loaded from app assets: subclasses give the path and base size, and the typeface
 * and "sp" size string are each computed once, on first use.
 */
package tv.floatleft.flicore.font.assets

import android.content.res.AssetManager
import android.graphics.Typeface

abstract class AssetFont(private val assets: AssetManager) {

    val typeface by lazy {
        var tp: Typeface? = null
        try {
            tp = Typeface.createFromAsset(assets, fontPath)
        } catch (e: NullPointerException) {
            // a font that cannot be loaded leaves the typeface null
        }
        tp
    }

    abstract val fontPath: String?

    abstract val baseSize: String?

    val defaultSize by lazy { baseSize + "sp" }

}
