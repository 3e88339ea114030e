package tv.floatleft.flicore.config

internal class ThemeRefreshInit (private val theme: FLIConfigModel.Theme) : () -> FLIConfigModel.Theme.Refresh {
    /**
     * Throws if "refresh" is missing or not a map; entry values may be null.
     */
    override fun invoke(): FLIConfigModel.Theme.Refresh = tv.floatleft.flicore.config.Refresh(
            theme.map["refresh"] as Map<String, Any?>
        )
}
