package tv.floatleft.flicore.config

internal class ThemeLinesInit(private val theme: FLIConfigModel.Theme) : () -> FLIConfigModel.Theme.Lines {
    /**
     * Throws if "lines" is missing or not a map; Int values are unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): FLIConfigModel.Theme.Lines = tv.floatleft.flicore.config.Lines(theme.map["lines"] as Map<String, Int>)
}
