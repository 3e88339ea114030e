package tv.floatleft.flicore.data.domain

/**
 * Emitted once the content server's access token has been refreshed.
 */
class AccessTokenResult
