package tv.floatleft.flicore.config

internal class FontsSeasonInit(private val fonts: FLIConfigModel.Theme.Fonts) : () -> FLIConfigModel.Theme.Fonts.Font {
    /**
     * Throws if "season" is missing or not a map; values are unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Fonts.Font = tv.floatleft.flicore.config.Font(fonts.map["season"] as Map<String, String>)
}
