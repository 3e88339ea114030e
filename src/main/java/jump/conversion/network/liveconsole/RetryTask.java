/*
 * Posted by LiveConsoleSocket on a new HandlerThread after the socket closes or fails, it
 * reconnects with the socket's stored app key and device id, prints any IOException and then stops
 * that thread's looper.
 */
package jump.conversion.network.liveconsole;

import android.os.Looper;

import java.io.IOException;

final class RetryTask implements Runnable {
    final LiveConsoleSocket liveConsoleSocket;

    RetryTask(LiveConsoleSocket liveConsoleSocket) {
        this.liveConsoleSocket = liveConsoleSocket;
    }

    @Override
    public void run() {
        try {
            liveConsoleSocket.connect(liveConsoleSocket.appKey, liveConsoleSocket.deviceId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The HandlerThread started for this retry has done its work.
        Looper.myLooper().quit();
    }
}
