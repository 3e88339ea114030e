package tv.floatleft.flicore.config

internal class ThemeColorsInit(private val theme: FLIConfigModel.Theme) : () -> FLIConfigModel.Theme.Colors {
    /**
     * Throws if "colors" is missing or not a map; values are unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Colors = tv.floatleft.flicore.config.Colors(theme.map["colors"] as Map<String, String>)
}
