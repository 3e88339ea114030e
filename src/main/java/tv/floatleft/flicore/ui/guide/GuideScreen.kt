package tv.floatleft.flicore.ui.guide

import android.content.Context
import android.preference.PreferenceManager
import tv.floatleft.flicore.config.getGuide
import tv.floatleft.flicore.data.captions.source.CaptionsPreferencesDataSource
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.playback.DelegatingPlayer
import tv.floatleft.flicore.ui.base.BaseScreen
import tv.floatleft.flicore.ui.dialogs.autoUnsubscribe
import tv.floatleft.flicore.ui.dialogs.getBaseActivity
import tv.floatleft.flicore.ui.dialogs.getRepository
import tv.floatleft.flicore.ui.dialogs.getScreenState
import tv.floatleft.flicore.ui.dialogs.getSessionUser
import tv.floatleft.flicore.ui.guide.load.GuideContentLoader

/**
 * The live schedule guide of one channel: loads its schedule through GuideContentLoader, lists it
 * from the entry on now, plays the channel's live stream, and shows the no-guide, no-live-stream and
 * network-error states of its view.
 */
open class GuideScreen(private val guide: Channel) : BaseScreen<GuideView>() {

    private var player: DelegatingPlayer? = null

    private val captions by lazy { CaptionsPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(activity)) }

    override fun createView(context: Context) = GuideView(context)

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        view.closedCaptionsEnabled = captions.isCaptionsEnabled()
        loadGuide()
    }

    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        player?.release()
        player = null
    }

    private fun loadGuide() {
        val repository = getSessionUser() ?: return
        autoUnsubscribe {
            GuideContentLoader(getRepository()!!, repository).loadGuide(guide) { error, channel ->
                // The menu shows the loading dialog on the way here; the answer hides it.
                getBaseActivity()?.loadingDialogShown = false
                when {
                    error != null -> view?.showNetworkError()
                    channel == null || channel.items.isEmpty() -> view?.showNoGuide()
                    else -> showGuide(channel)
                }
            }
        }
    }

    private fun showGuide(channel: Channel) {
        view.content = channel
        view.populate(channel)
        // The list starts at the entry on now, else at the top.
        view.setStartIndex(channel.items.indexOfFirst { it.live }.coerceAtLeast(0))
        if (!channel.videoInfo.url.isNullOrEmpty()) {
            playLive(channel)
        } else if (getGuide().enableNoStreamError) {
            view.showNoLiveStream()
        }
    }

    private fun playLive(channel: Channel) {
        val live = player ?: DelegatingPlayer.create(activity, getScreenState()?.videoMonitor).also { player = it }
        live.closedCaptionsEnabled = view.closedCaptionsEnabled
        live.prepare(channel, 0, true)
        view.showPlayer(live.player, channel.title)
    }

    fun onNetworkErrorRetry() = loadGuide()

    fun updateCaptionsState(enabled: Boolean) {
        captions.setCaptionsEnabled(enabled)
        player?.closedCaptionsEnabled = enabled
    }

    fun close() {
        navigator.c()
    }
}
