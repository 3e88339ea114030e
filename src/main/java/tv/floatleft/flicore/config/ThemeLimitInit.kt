package tv.floatleft.flicore.config

internal class ThemeLimitInit(private val theme: FLIConfigModel.Theme) : () -> FLIConfigModel.Theme.Limit {
    /**
     * Throws if "limit" is missing or not a map; values stay untyped.
     */
    override fun invoke(): FLIConfigModel.Theme.Limit = tv.floatleft.flicore.config.Limit(theme.map["limit"] as Map<String, Any>)
}
