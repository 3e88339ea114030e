/*
 * Provider entry with id, display name and logo URL; only redirectUrl is mutable and nullable.
 */
package tv.floatleft.flicore.data.domain

data class MvpdProvider(val id: String, val displayName: String, val logoUrl: String, var redirectUrl: String?) {

    override fun toString(): String {
        return "MvpdProvider(id=$id, displayName=$displayName, logoUrl=$logoUrl, redirectUrl=$redirectUrl)"
    }
}
