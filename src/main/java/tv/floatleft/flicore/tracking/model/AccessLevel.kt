package tv.floatleft.flicore.tracking.model

/**
 * The possible access levels that represent the user state necessary to access specific content.
 */
enum class AccessLevel {
    /**
     * Each constant is one user state a piece of content may require.
     */
    OPENACCESS,
    UNAUTHENTICATED,
    UNAUTHORIZED,
    AUTHENTICATED;
}
