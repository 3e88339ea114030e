/*
 * Periodically sends locally stored variant and goal records to the metadata endpoint. The
 * constructor starts a dedicated HandlerThread and builds syncRunnable but does not post it. Each
 * run reads four record lists from ConversionDatabase, sends them only if any of them is
 * non-empty, and reposts itself 15 minutes later.
 */
package jump.conversion.sync;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import retrofit2.Call;

import jump.conversion.database.ConversionDatabase;
import jump.conversion.info.ConversionHelper;
import jump.conversion.payload.GoalsPayload;
import jump.conversion.payload.MetadataRequest;
import jump.conversion.payload.MetadataResponse;
import jump.conversion.payload.VariantsPayload;
import jump.conversion.network.ExperimentFetcher;
import jump.conversion.network.MetadataCallback;
import jump.conversion.session.ConversionManager;
import jump.logging.Logger;

public final class MetadataSyncTask {
    Context context;
    private HandlerThread thread;
    public Handler handler;
    public Runnable syncRunnable;

    public MetadataSyncTask(Context context) {
        this.context = context;

        // The thread is started here and its looper drives handler, so each run of syncRunnable
        // executes on this thread rather than the caller's.
        thread = new HandlerThread("InsightsSyncTask");
        thread.start();
        handler = new Handler(thread.getLooper());

        syncRunnable = new Runnable() {
            @Override
            public final void run() {

                ConversionDatabase db = ConversionDatabase.getInstance(context);

                MetadataRequest metadataRequest = new MetadataRequest();

                VariantsPayload variantsPayload = new VariantsPayload();
                variantsPayload.uniques = db.getVariants();
                variantsPayload.repeats = db.getVariantRepeats();

                GoalsPayload goalsPayload = new GoalsPayload();
                goalsPayload.uniques = db.getGoals();
                goalsPayload.repeats = db.getGoalRepeats();

                metadataRequest.variants = variantsPayload;
                metadataRequest.goals = goalsPayload;

                // Sum of the four list sizes, e.g. 2 goal uniques plus 1 variant repeat gives 3.
                int pendingCount = metadataRequest.goals.uniques.size() + metadataRequest.goals.repeats.size() +
                    metadataRequest.variants.uniques.size() + metadataRequest.variants.repeats.size();
                // When nothing is recorded, no request is made, but the next run is still
                // scheduled below.
                if(pendingCount>0) {
                    Logger.log(Logger.LogTag.METADATA, "Pending send: " + pendingCount, Logger.LogLevel.DEBUG);
                    ExperimentFetcher fetcher = ConversionManager.getInstance().networkClient;
                    Logger.log(Logger.LogTag.METADATA, "MetadataSync is playing!", Logger.LogLevel.DEBUG);
                    // The headers come from the shared ExperimentFetcher: its app key, the package
                    // name (empty if it cannot be read) and its device id as the installation id.
                    Call<MetadataResponse> tCall = fetcher.api.sendMetadata(fetcher.appKey, ConversionHelper.getPackageNameSafe(fetcher.context), fetcher.deviceId, metadataRequest);
                    // enqueue sends asynchronously and MetadataCallback handles the reply; this
                    // run does not wait, so the next schedule does not depend on the outcome.
                    tCall.enqueue(new MetadataCallback(fetcher));
                }
                // 15 * 60 * 1000 ms is 15 minutes; reposting from inside the runnable keeps the
                // cycle going after every run.
                handler.postDelayed(syncRunnable, 15 * 60 * 1000);
            }
        };
    }

}
