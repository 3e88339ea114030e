package tv.floatleft.flicore.config

internal class FontsDescriptionInit(private val fonts: FLIConfigModel.Theme.Fonts): () -> FLIConfigModel.Theme.Fonts.Font {
    /**
     * Throws if "description" is missing or not a map; values are unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Fonts.Font = tv.floatleft.flicore.config.Font(fonts.map["description"] as Map<String, String>)
}
