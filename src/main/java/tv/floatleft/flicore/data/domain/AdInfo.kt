/*
 * Data holder for one VMAP URL; its constructor is private.
 */
package tv.floatleft.flicore.data.domain

data class AdInfo @JvmOverloads private constructor(private val vmapUrl: String = "")
