package tv.floatleft.flicore.config

internal class FontsDefaultBoldInit(private val fonts: FLIConfigModel.Theme.Fonts) : () -> FLIConfigModel.Theme.Fonts.Font {
    /**
     * Throws if "defaultBold" is missing or not a map; values are unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Fonts.Font = tv.floatleft.flicore.config.Font(fonts.map["defaultBold"] as Map<String, String>)
}
