/*
 * Pairs info text with a token; the constructor is private.
 */
package tv.floatleft.flicore.data.domain

data class VideoAuthInfo private constructor(
    val info: String = "",
    var token: String? = "",
)
