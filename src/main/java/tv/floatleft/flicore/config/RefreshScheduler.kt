package tv.floatleft.flicore.config

import android.os.Handler
import tv.floatleft.flicore.playback.loop.PlaybackLoop

class RefreshScheduler: PlaybackLoop<FLIConfigModel> {
    private val tag = "FLIConfigRefreshScheduler"

    internal var active = false
    internal var refreshing = false

    internal val listeners = mutableMapOf<String, (FLIConfigModel) -> Unit>()

    override val handler = Handler()

    override var runnable: Runnable = Runnable { }
    /**
     * Both names refer to one map, so a registration through either is visible to the other.
     */
    override val callbacks: MutableMap<String, (FLIConfigModel) -> Unit> get() = listeners
    override var pending: Boolean
        get() = refreshing
        set(value) {
            refreshing = value
        }
    override val stopped: Boolean
        get() = active

    /**
     * Only marks the loop active; nothing is posted to the handler here.
     */
    override fun schedule() {
        active = true
    }
}
