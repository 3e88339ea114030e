/*
 * Implementers show a logo loaded from the given URL string.
 */
package tv.floatleft.flicore.ui

interface LogoDisplay {
    fun displayLogo(url: String)
}
