/*
 * Empty marker interface: TubeChannelPresenterImpl implements it and TubeChannelView is typed on
 * it.
 */
package tv.floatleft.flicore.ui.tubechannel.presenter

interface TubeChannelPresenter {
}
