/*
 * Marker interface for the legal screen's presenter; it declares no members.
 */
package tv.floatleft.flicore.ui.menu.legal.presenter

interface LegalPresenter
