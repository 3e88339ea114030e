package tv.floatleft.flicore.config

internal class ThemeImagesInit(private val theme: FLIConfigModel.Theme): () -> FLIConfigModel.Theme.Images {
    /**
     * Throws if "images" is missing or not a map; values are unchecked.
     */
    override fun invoke(): FLIConfigModel.Theme.Images = tv.floatleft.flicore.config.Images(theme.map["images"] as Map<String, String>)
}
