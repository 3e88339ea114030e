/*
 * Keeps API requests grouped by tag in a map, saves the whole map to a private file with Java
 * serialization, and replays the requests through a RetryRunnable posted on a Handler. Each round
 * flattens and sorts every stored request, then runs them one after another, marking each with
 * status 1 once tried. A success removes the request, or its whole tag group when it is marked
 * single, and rewrites the file; a failure just moves on. When no request has status 0 left,
 * statuses are reset and the next round is posted 15 seconds later, but only while handler is
 * non-null.
 */
package jump.conversion.network;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jump.conversion.network.callback.Callback2;
import jump.conversion.network.models2.ApiRequest;
import jump.conversion.session.ConversionManager;
import jump.logging.Logger;

public final class PendingCallStore {

    /**
     * One retry round, working on its own sorted snapshot list, so requests added to the store
     * mid-round wait for the next round.
     */
    public final class RetryRunnable implements Runnable {

        /**
         * Snapshot of this round's requests in ApiRequest's natural order; entries are removed as
         * they succeed.
         */
        List<ApiRequest> pendingCalls = new ArrayList<>();

        private RetryRunnable() {}

        /**
         * The byte argument is ignored; it gives outside code a public way to reach the private
         * constructor.
         */
        public RetryRunnable(byte unused) {
            this();
        }

        @Override
        public final void run() {
            // Counts tags that have at least one request, not requests; only zero versus non-zero
            // matters here.
            int totalCount = 0;
            synchronized (PendingCallStore.this.lock) {
                for (List<ApiRequest> c1 : PendingCallStore.this.pendingCalls.values()) {
                    if (c1.size() > 0) {
                        totalCount++;
                    }
                }
            }
            if (totalCount == 0) {
                // Nothing pending: check again later
                if (PendingCallStore.this.handler != null) {
                    PendingCallStore.this.handler.postDelayed(new RetryRunnable(), 15000);
                }
            } else {
                // getAllCalls builds a new list under the lock, so sorting it reorders only the
                // snapshot, not the stored lists.
                List<ApiRequest> allCalls = PendingCallStore.this.getAllCalls();
                Collections.sort(allCalls);
                this.pendingCalls = allCalls;
                retryNextCall();
            }
        }

        /**
         * Runs the first snapshot entry with status 0. Both callbacks call this method again, so a
         * round walks the list one request at a time and ends when a scan finds nothing left to
         * try.
         */
        private void retryNextCall() {
            ApiRequest targetCall = null;
            int i = 0;
            while (true) {
                if (i >= this.pendingCalls.size()) {
                    break;
                } else if (this.pendingCalls.get(i).status == 0) {
                    targetCall = this.pendingCalls.get(i);
                    break;
                } else {
                    i++;
                }
            }
            if (targetCall == null) {
                // Every call has been tried: reset them and schedule the next round
                for (int index = 0; index < this.pendingCalls.size(); index++) {
                    // Back to 0 makes every remaining request eligible again in the next round.
                    this.pendingCalls.get(index).status = 0;
                }
                PendingCallStore.this.saveToFile();
                if (PendingCallStore.this.handler != null) {
                    PendingCallStore.this.handler.postDelayed(new RetryRunnable(), 15000);
                    return;
                }
                return;
            }
            final ApiRequest call = targetCall;
            // Status 1 marks the request as tried this round, so later scans skip it whether it
            // succeeds or fails.
            call.status = 1;
            Logger.log(Logger.LogTag.Undefined, "Retrying " + call.getTag(), Logger.LogLevel.DEBUG);
            call.execute(new Callback2() {
                @Override
                public final void onSuccess() {
                    Logger.log(Logger.LogTag.Undefined, "Retry succesfull", Logger.LogLevel.DEBUG);
                    // Removed from the snapshot first so later scans skip it, then from the stored
                    // map under the lock.
                    RetryRunnable.this.pendingCalls.remove(call);
                    synchronized (PendingCallStore.this.lock) {
                        if (PendingCallStore.this.pendingCalls.containsKey(call.getTag())) {
                            // A single request stands for its whole tag: success clears the group,
                            // dropping any other queued requests with the same tag.
                            if (call.single) {
                                PendingCallStore.this.pendingCalls.get(call.getTag()).clear();
                            } else {
                                PendingCallStore.this.pendingCalls.get(call.getTag()).remove(call);
                            }
                        }
                    }
                    // The file is rewritten after each success, so a reload from the file does not
                    // bring back requests that already succeeded.
                    PendingCallStore.this.saveToFile();
                    RetryRunnable.this.retryNextCall();
                }

                @Override
                public final void onFailure() {
                    Logger.log(Logger.LogTag.Undefined, "Retry failed", Logger.LogLevel.DEBUG);
                    // The failed request keeps status 1 and stays stored; it is tried again only
                    // after the reset at the end of the round.
                    RetryRunnable.this.retryNextCall();
                }
            });
        }
    }
    
    /**
     * Requests keyed by tag; this map is the object written to the file, and loadFromFile replaces
     * it as a whole.
     */
    public HashMap<String, List<ApiRequest>> pendingCalls = new HashMap<>();
    
    
    /**
     * Name of the file under the app's files directory that holds the serialized map.
     */
    private final transient String fileName = "pc";
    /**
     * Guards pendingCalls; the store's methods and RetryRunnable all synchronize on it before
     * touching the map.
     */
    public final Object lock = new Object();
    
    /**
     * Set from outside; while it is null, finished rounds are not rescheduled.
     */
    public transient Handler handler;
    public transient HandlerThread handlerThread;

    /**
     * Loads the saved map straight away, so ConversionManager's instance must already hold a
     * context.
     */
    public PendingCallStore() {
        loadFromFile();
    }

    /**
     * Flattens every tag's list into one new list under the lock; the caller gets a fresh list
     * holding the same request objects.
     */
    final List<ApiRequest> getAllCalls() {
        synchronized (this.lock) {
            ArrayList arrayList = new ArrayList();
            for (List<ApiRequest> object : this.pendingCalls.values()) {
                arrayList.addAll(object);
            }
            return arrayList;
        }
    }

    /**
     * Holds both this object's monitor and lock while overwriting the file with the whole map; an
     * IOException is only logged.
     */
    public final synchronized void saveToFile() {
        synchronized (this.lock) {
            File modelFile = new File(ConversionManager.getInstance().context.getFilesDir(), this.fileName);
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream outputStream = null;

            try {
                fileOutputStream = new FileOutputStream(modelFile);
                outputStream = new ObjectOutputStream(fileOutputStream);
                // Serializes the HashMap together with every ApiRequest it holds.
                outputStream.writeObject(this.pendingCalls);
            } catch (IOException ex) {
                Logger.log(Logger.LogTag.Undefined, "Failed to cache pending call", Logger.LogLevel.ERROR);
            } finally {
                // Closing the object stream also closes the file stream beneath it, so the second
                // close has no further effect.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Replaces pendingCalls with the saved map; a missing file, a read error or an unknown class
     * is logged and leaves the empty map in place.
     */
    private synchronized void loadFromFile() {
        File modelFile = new File(ConversionManager.getInstance().context.getFilesDir(), this.fileName);
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            fileInputStream = new FileInputStream(modelFile);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // Unchecked cast that expects the file to hold the map written by saveToFile.
            this.pendingCalls = (HashMap) objectInputStream.readObject();
        } catch (IOException ioException) {
            Logger.log(Logger.LogTag.Undefined, "Failed to read cache pending call", Logger.LogLevel.ERROR);
        } catch (ClassNotFoundException classNotFoundException) {
            Logger.log(Logger.LogTag.Undefined, "Fail to deserialize model", Logger.LogLevel.ERROR);
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }
}
