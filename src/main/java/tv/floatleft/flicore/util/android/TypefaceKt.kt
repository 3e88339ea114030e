package tv.floatleft.flicore.util.android

import android.graphics.Typeface
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.getConfig

/**
 * Returns the [Typeface] corresponding to the currently selected [FLIConfigModel.Theme]/[FLIConfigModel.Theme.Fonts]
 * pairing.
 */
val appTypeface get(): Typeface = getConfig().theme.value.fonts.value.typeface.value ?: Typeface.DEFAULT
