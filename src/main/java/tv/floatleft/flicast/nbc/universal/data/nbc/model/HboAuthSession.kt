package tv.floatleft.flicast.nbc.universal.data.nbc.model

/**
 * A TV-provider API token and its lifetime in seconds.
 */
data class HboAuthSession(val accessToken: String, val expiresIn: Long)
