/*
 * Pairs a linked provider with its user id; either may be null.
 */
package tv.floatleft.flicore.auth

data class LinkInfo(
    val provider: String?,
    val userId: String?
)
