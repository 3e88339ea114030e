/*
 * View contract for a channel screen: it first receives the channel itself, which may be null,
 * then the fetched video list.
 */
package tv.floatleft.flicore.ui.tubechannel.view

import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.tubechannel.presenter.TubeChannelPresenter

interface TubeChannelView : PresentableView<TubeChannelPresenter> {

    fun showChannels(videos: List<Video>)
    fun showChannel(channel: Channel?)
}
