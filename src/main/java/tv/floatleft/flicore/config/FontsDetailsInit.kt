package tv.floatleft.flicore.config

internal class FontsDetailsInit(private val fonts: FLIConfigModel.Theme.Fonts) : () -> FLIConfigModel.Theme.Fonts.Font {
    /**
     * Throws if "details" is missing or not a map; values are unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Fonts.Font = tv.floatleft.flicore.config.Font(fonts.map["details"] as Map<String, String>)
}
