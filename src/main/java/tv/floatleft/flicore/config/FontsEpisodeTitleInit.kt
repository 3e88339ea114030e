package tv.floatleft.flicore.config

internal class FontsEpisodeTitleInit(private val fonts: FLIConfigModel.Theme.Fonts) : () -> FLIConfigModel.Theme.Fonts.Font {
    /**
     * Throws if "episodeTitle" is missing or not a map; values are unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Fonts.Font = tv.floatleft.flicore.config.Font(fonts.map["episodeTitle"] as Map<String, String>)
}
