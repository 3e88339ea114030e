/*
 * Shows one channel's videos and opens a springboard screen for a clicked video. On subscribe it
 * sets the title, ties the presenter's attach and detach to this screen, gives the presenter the
 * channel, and then attaches the container's inner view. The presenter is built lazily on first
 * use from the activity and the session user. Clicks arrive through onMediaItemCellClicked from
 * the container.
 */
package tv.floatleft.flicore.ui.tubechannel

import android.content.Context
import android.support.annotation.Keep
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.base.MainActivity
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.mvp.attachDetach
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.tubechannel.presenter.TubeChannelPresenterImpl

@Suppress("unused")
@Keep
class TubeChannelScreen(
    private val channel: Channel?
) : BaseScreen<TubeChannelContainer>() {

    override fun createView(context: Context?): TubeChannelContainer {
        return TubeChannelContainer(context)
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        getBaseActivity()?.setTitle(activity.resources.getString(R.string.subscriptions))
        attachDetach(this, tubeChannelPresenter)
        // Setting the channel before attachView means it is already in place when the view is
        // attached.
        tubeChannelPresenter.tubeChannel = channel
        tubeChannelPresenter.attachView(view.channelView)
    }


    /**
     * activity is cast to MainActivity, so this screen must be hosted by one.
     */
    private val tubeChannelPresenter: TubeChannelPresenterImpl by lazy {
        TubeChannelPresenterImpl(
            activity as MainActivity,
            getSessionUser()
        )
    }

    fun onMediaItemCellClicked(content: Video, index: Int) {
        navigator.d(MovieSpringboardScreen(content))
    }

}
