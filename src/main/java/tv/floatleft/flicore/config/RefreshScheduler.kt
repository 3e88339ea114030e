package tv.floatleft.flicore.config

import android.os.Handler
import android.os.Looper
import tv.floatleft.flicore.playback.loop.PlaybackLoop

class RefreshScheduler: PlaybackLoop<FLIConfigModel> {
    private val tag = "FLIConfigRefreshScheduler"

    internal var active = false
    internal var refreshing = false

    internal val listeners = mutableMapOf<String, (FLIConfigModel) -> Unit>()

    override val handler = Handler(Looper.getMainLooper())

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
    override val isStopped: Boolean
        get() = !active

    /** The delay of the next run, set from the config's refresh interval. */
    private var delayMs = 0L

    /** A refresh is pending from the time it is posted until it runs. */
    private val tick = Runnable {
        pending = false
        runnable.run()
    }

    /**
     * Marks the loop active and posts the next run after delayMs, replacing one already posted.
     */
    override fun schedule() {
        active = true
        pending = true
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, delayMs)
    }

    fun schedule(delayMs: Long) {
        this.delayMs = delayMs
        schedule()
    }
}
