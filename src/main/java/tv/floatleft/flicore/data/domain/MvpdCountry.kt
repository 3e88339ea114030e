/*
 * Country entry with an id and a display name; the private language still appears in toString.
 */
package tv.floatleft.flicore.data.domain

data class MvpdCountry(val id: String, val displayName: String, private var language: String?) {

    override fun toString(): String = "MvpdCountry(id=$id, displayName=$displayName, language=$language)"
}
