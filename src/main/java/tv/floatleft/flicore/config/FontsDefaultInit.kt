package tv.floatleft.flicore.config

internal class FontsDefaultInit(private val fonts: FLIConfigModel.Theme.Fonts) : () -> FLIConfigModel.Theme.Fonts.Font {
    /**
     * Throws if "default" is missing or not a map; value types go unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Fonts.Font = tv.floatleft.flicore.config.Font(fonts.map["default"] as Map<String, String>)
}
