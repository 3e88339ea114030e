/*
 * Declares no members; it only types the presenter a SupportView holds.
 */
package tv.floatleft.flicore.ui.menu.support.presenter

interface SupportPresenter
