/*
 * Close callback; NielsenOptoutPresenter implements it by closing its screen.
 */
package tv.floatleft.flicore.ui.menu.nielsen.optout.presenter

interface OptoutListener {
  fun close()
}
