package tv.floatleft.flicore.util.android

import android.graphics.Typeface
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.FLIConfig

/**
 * Returns the [Typeface] corresponding to the currently selected [FLIConfigModel.Theme]/[FLIConfigModel.Theme.Fonts]
 * pairing.
 */
val appTypeface get(): Typeface = FLIConfig.getInstance().theme.fonts.default.typeface ?: Typeface.DEFAULT
