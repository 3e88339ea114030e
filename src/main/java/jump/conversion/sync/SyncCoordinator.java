/*
 * Holds the context and scheduling state used by LoadExperimentsRunnable, which reads context and
 * resets isSyncScheduled; lastSyncTime starts at 0.
 */
package jump.conversion.sync;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public final class SyncCoordinator {
    Context context;

    public HandlerThread thread;
    public Handler handler;
    public Runnable syncRunnable;

    public long lastSyncTime = 0;
    public boolean isSyncScheduled = false;

    public SyncCoordinator(Context context) {
        this.context = context;
    }
}
