/*
 * Lets views persist a preference; for TrackerProperty, values must hold a Boolean under "status".
 */
package tv.floatleft.flicore.ui.menu.userpreferences.presenter

interface UserPreferencesPresenter{

    fun savePreference(property: DefaultUserPreferencesPresenter.Property, values : Map<String,Any>)
}
