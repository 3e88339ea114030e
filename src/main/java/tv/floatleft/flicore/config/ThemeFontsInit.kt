package tv.floatleft.flicore.config

internal class ThemeFontsInit(private val theme: FLIConfigModel.Theme) : () -> FLIConfigModel.Theme.Fonts {
    /**
     * Throws if "fonts" is missing or not a map; values are unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Fonts = tv.floatleft.flicore.config.Fonts(theme.map["fonts"] as Map<String, String>)
}
