/*
 * Loads experiments for the conversion session, preferring the on-disk cache and falling back to
 * the JUMP api. loadExperiments reads the cache through CacheStorage and, when it has not expired,
 * hands it straight to ConversionManager; otherwise requestExperiments enqueues a Retrofit call on
 * the api built in the constructor. A successful response registers the device when no uuid is
 * stored yet, feeds ConversionManager, rewrites the cache and restarts the experiment timer. A
 * failed call either notifies the callback or, when there is no callback, queues one
 * ExperimentsRequest in ConversionManager's PendingCallStore to retry later.
 */
package jump.conversion.network;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import jump.JumpKit;
import jump.conversion.device.DeviceHolder;
import jump.conversion.experiment.ExperimentsResponse;
import jump.conversion.info.ConversionHelper;
import jump.conversion.network.callback.Callback2;
import jump.conversion.network.interceptors.LoggingInterceptor;
import jump.conversion.network.models2.ApiRequest;
import jump.conversion.network.models2.CachedExperiments;
import jump.conversion.network.models.requests.ExperimentsRequest;
import jump.conversion.network.util.CacheStorage;
import jump.conversion.session.ConversionManager;
import jump.logging.Logger;

/**
 * Loads experiments from the local cache or the JUMP api
 */
public final class ExperimentFetcher<T> {

    /** Connect, write and read timeout of the conversion client (the amount was lost). */
    static final long TIMEOUT_SECONDS = 30;

    /**
     * The Android context
     */
    public Context context;
    /**
     * The AppKey of this project
     */
    public String appKey = "";

    /**
     * Device ID of this client
     */
    public String deviceId = "";

    /**
     * List of pending server calls
     */
    List<Call<T>> pendingCalls;

    /**
     * The API implementation to access all endpoints of JUMP api
     */
    public JumpAPI api;

    /**
     * The default constructor
     *
     * @param context the Android context
     */
    public ExperimentFetcher(Context context) {
        this.context = context;
        // Synchronized because calls are added on the caller's thread and removed on the callback
        // pool threads.
        pendingCalls = Collections.synchronizedList(new ArrayList<Call<T>>());

        final Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(JumpKit.host("https://api.conversion.example"))
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new LoggingInterceptor())
                        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .cache(CacheStorage.createHttpCache(context))
                        .build())
                .addConverterFactory(GsonConverterFactory.create());
        // Retrofit callbacks run on this pool instead of the Android main thread, so onResponse,
        // onFailure and the ConversionManager work they trigger happen off the UI thread; e.g. 4
        // cores give 5 threads.
        builder.callbackExecutor(
                Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1));

        api = builder.build().create(JumpAPI.class);
    }

    /**
     * Request experiments from local storage or the server
     *
     * @param callback Called when this action has finished, may be null
     */
    public void loadExperiments(final Callback2 callback) {

        try {
            final CachedExperiments cachedExperiments = CacheStorage.loadExperiments(context);
            // The cache counts only while expiresAt lies in the future; a null result from Gson or
            // an expired entry goes to the network.
            if (cachedExperiments != null && cachedExperiments.expiresAt > new GregorianCalendar().getTimeInMillis()) {
                ConversionManager.getInstance().onExperimentsLoaded(cachedExperiments.response);

                if (callback != null) {
                    callback.onSuccess();
                }

                // The timer gets the remaining lifetime: an entry with one-day expiry that was
                // saved one hour ago yields 86400000 - 3600000 = 82800000 ms.
                ConversionManager.getInstance().restartExperimentTimer(cachedExperiments.expiresAt - new GregorianCalendar().getTimeInMillis());
                return;
            }

            requestExperiments(callback);
        } catch (IOException e) {
            requestExperiments(callback);
        }
    }

    /**
     * Request experiments from api
     *
     * @param callback Called when this action has finished, may be null
     */
    private void requestExperiments(final Callback2 callback) {
        Call<ExperimentsResponse> call;

        // Without a stored uuid the overload without a device id is used, and the reply registers
        // the device below; once a uuid exists, deviceId is sent together with a null argument.
        if (!ConversionHelper.hasUuid(context)) {
            call = api.getExperiments(appKey, ConversionHelper.getPackageNameSafe(context), new DeviceHolder(context));
        } else {
            call = api.getExperiments(appKey, ConversionHelper.getPackageNameSafe(context), deviceId, null, new DeviceHolder(context));
        }
        // The call stays in pendingCalls until onResponse or onFailure removes it.
        pendingCalls.add((Call<T>) call);
        call.enqueue(new Callback<ExperimentsResponse>() {

            @Override
            public void onResponse(Call<ExperimentsResponse> call, Response<ExperimentsResponse> response) {

                pendingCalls.remove(call);
                if (response.isSuccessful()) {
                    if (!ConversionHelper.hasUuid(context)) {
                        // The installation id header is stored as "uuid" with commit(), which
                        // writes synchronously before deviceId is refreshed on the following
                        // lines.
                        String installationId = response.headers().get("JUMP-Installation-Id");
                        context.getSharedPreferences("CONVERSION", Context.MODE_PRIVATE).edit().putString("uuid", installationId).commit();
                        Logger.log(Logger.LogTag.Undefined, "Device registered", Logger.LogLevel.PUBLIC);
                        deviceId = ConversionHelper.getUuid(context);
                    }

                    // Experiments are applied before caching, so if the save fails they stay in
                    // use and only the timer restart is skipped.
                    ConversionManager.getInstance().onExperimentsLoaded(response.body());

                    try {
                        final CachedExperiments cachedExperiments = CacheStorage.saveExperiments(new CachedExperiments(response.body()), context);
                        // A fresh entry expires one day after it is created, so this is about
                        // 86400000 ms.
                        ConversionManager.getInstance().restartExperimentTimer(cachedExperiments.expiresAt - new GregorianCalendar().getTimeInMillis());
                    } catch (IOException e) {
                        Logger.log(Logger.LogTag.Undefined, "Failed to create experiment cache: " + e.getMessage(), Logger.LogLevel.ERROR);
                    }
                }
                // This runs for every HTTP response, so a non-successful status still reports
                // onSuccess without loading or caching anything.
                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onFailure(Call<ExperimentsResponse> call, Throwable t) {
                // With a callback the failure is only reported; the retry queue below is used only
                // when no callback was given.
                pendingCalls.remove(call);
                if (callback != null) {
                    callback.onFailure();
                    return;
                }
                // Queue the request to retry it later
                ApiRequest operation = new ExperimentsRequest();
                PendingCallStore queue = ConversionManager.getInstance().pendingCalls;
                // The map and saveToFile are both handled under queue.lock, so the map and its
                // file change together.
                synchronized (queue.lock) {
                    if (!queue.pendingCalls.containsKey(operation.getTag())) {
                        List<ApiRequest> list = new ArrayList<>();
                        list.add(operation);
                        queue.pendingCalls.put(operation.getTag(), list);
                        queue.saveToFile();
                    } else if (!operation.single) {
                        queue.pendingCalls.get(operation.getTag()).add(operation);
                        queue.saveToFile();
                    } else {
                        List<ApiRequest> list = queue.pendingCalls.get(operation.getTag());
                        // An existing but empty list for the tag gets the request; a non-empty
                        // list is left as it is and not saved again.
                        if (list.size() == 0) {
                            list.add(operation);
                            queue.saveToFile();
                        }
                    }
                }
            }
        });
    }
}
