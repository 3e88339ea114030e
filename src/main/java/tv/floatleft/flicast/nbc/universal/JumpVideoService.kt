package tv.floatleft.flicast.nbc.universal

import android.app.Service
import android.content.Intent
import android.os.IBinder
import tv.floatleft.flicore.FliApplication

class JumpVideoService : Service() {

    /**
     * Stops playback tracking when the app task is removed; does nothing unless videoMonitor is a
     * JumpPlaybackTracker.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        ((application as? FliApplication)?.videoMonitor as? JumpPlaybackTracker)?.stopTracking()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
