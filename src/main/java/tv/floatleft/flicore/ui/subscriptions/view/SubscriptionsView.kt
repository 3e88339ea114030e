/*
 * Contract the subscriptions presenter drives: the full channel list once loaded, then each later
 * removal by position.
 */
package tv.floatleft.flicore.ui.subscriptions.view

import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.subscriptions.presenter.Presentable

interface SubscriptionsView : PresentableView<Presentable> {

    fun showChannels(channels: List<Channel>)

    fun onChannelRemoved(index: Int)
}
