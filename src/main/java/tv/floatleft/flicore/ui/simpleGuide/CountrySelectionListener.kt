/*
 * Notifies a screen of a chosen country name, passed as a plain string.
 */
package tv.floatleft.flicore.ui.simpleGuide

interface CountrySelectionListener {
    fun onCountrySelected(country: String)
}
