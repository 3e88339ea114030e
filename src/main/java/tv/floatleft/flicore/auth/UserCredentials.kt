/*
 * Holds a user and password pair, with an optional private name.
 */
package tv.floatleft.flicore.auth

data class UserCredentials(val user: String, val password: String, private val name: String? = null)
