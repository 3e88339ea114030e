/*
 * Singleton that tracks whether the app is in the foreground through activity lifecycle callbacks,
 * and that on initialize sets up the experiment fetcher, the pending call store and a strategy
 * chosen by the live console flag. Initialize takes effect once, because it moves state out of
 * UNINITIALIZED and later calls return early. In production mode it posts a metadata sync for 60 s
 * later, creates a sync coordinator and requests experiments. onExperimentsLoaded passes each
 * response through the strategy; on the first production load it also releases the handler thread
 * and clears the pending experiment on the main thread. restartExperimentTimer rebuilds the
 * coordinator's thread so that a new load is posted after a given delay.
 */
package jump.conversion.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;

import jump.conversion.ExperimentRequest;
import jump.conversion.experiment.Experiment;
import jump.conversion.experiment.ExperimentsResponse;
import jump.conversion.info.ConversionHelper;
import jump.conversion.network.ExperimentFetcher;
import jump.conversion.network.PendingCallStore;
import jump.conversion.network.liveconsole.LiveConsoleSocket;
import jump.conversion.network.liveconsole.SocketHolder;
import jump.conversion.session.strategy.LiveConsoleStrategy;
import jump.conversion.session.strategy.NoneStrategy;
import jump.conversion.session.strategy.ProductionStrategy;
import jump.conversion.session.strategy.StrategyContract;
import jump.conversion.sync.LoadExperimentsRunnable;
import jump.conversion.sync.MetadataSyncTask;
import jump.conversion.sync.SyncCoordinator;
import jump.logging.Logger;

public final class ConversionManager implements Application.ActivityLifecycleCallbacks
{
    /**
     * The constructor is private, so initialize writing through this field changes the same object
     * as this.
     */
    private static ConversionManager instance;
    public static String TAG = "[JumpKit]";

    // Network
    public ExperimentFetcher networkClient;
    public Context context;

    private Application application;

    // State
    private boolean inForeground = false;
    /**
     * Starts true and is cleared on resume; the delayed check in onActivityPaused reads it
     * together with inForeground.
     */
    private boolean paused = true;

    /**
     * Handler() binds to the Looper of the thread that builds the singleton, so the first
     * getInstance call has to happen on a Looper thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * The most recent background check posted by onActivityPaused; a resume or the next pause
     * cancels it.
     */
    private Runnable pendingRunnable;

    private boolean liveConsoleEnabled = false;

    private MetadataSyncTask debugTimer;
    private SyncCoordinator taskScheduler;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Package-private so CleanupTask can clear it.
     */
    ExperimentRequest pendingExperiment = null;
    public PendingCallStore pendingCalls;
    private enum LoadState
    {
        NOTLOADED,
        LOADED,
    }
    /**
     * Makes sure the release and cleanup in onExperimentsLoaded run only for the first production
     * load.
     */
    private LoadState loadState = LoadState.NOTLOADED;

    public boolean debugEnabled = false;

    enum State
    {
        UNINITIALIZED,
        RUNNING,
        BACKGROUND
    }
    private State state = State.UNINITIALIZED;

    /**
     * Stays NoneStrategy until initialize replaces it, so a response passed in before that
     * resolves to an empty one.
     */
    public StrategyContract strategy = new NoneStrategy();

    private ExperimentsResponse experiments = new ExperimentsResponse();
    public Experiment experimentConfig = new Experiment();

    private ConversionManager()
    {}


    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized ConversionManager getInstance()
    {
        if (instance == null)
        {
            instance = new ConversionManager();
        }
        return instance;
    }

    /**
     * Once initialize has run, this logs a public message and returns.
     */
    public synchronized void setDebugMode()
    {
        if (this.state != State.UNINITIALIZED)
        {
            Logger.log(Logger.LogTag.CONVERSION, "Cannot change debug mode once JumpConversion has been initialized", Logger.LogLevel.PUBLIC);
            return;
        }
    }


    /**
     * Posts to the main Looper, so the pending experiment is cleared on the main thread whatever
     * thread calls this.
     */
    public void scheduleCleanup()
    {
        Handler handler = new Handler(Looper.getMainLooper());

        // Clear the pending experiment on the main thread
        handler.post(new CleanupTask(this));
    }

    /**
     * Synchronized together with the state check, so concurrent or repeated calls set up only
     * once.
     */
    public synchronized void initialize(Application app, String appKey)
    {
        if (this.state != State.UNINITIALIZED)
        {
            return;
        }
        Logger.log(Logger.LogTag.GENERAL, "Welcome Jump Kit SDK V2.6.1", Logger.LogLevel.PUBLIC);

        // Setup the application
        ConversionManager.instance.application = app;
        ConversionManager.instance.context = app.getApplicationContext();
        // Registers this singleton so the onActivity* callbacks below receive every activity's
        // lifecycle events.
        ConversionManager.instance.application.registerActivityLifecycleCallbacks(ConversionManager.instance);

        // Create the network client
        this.networkClient = new ExperimentFetcher(this.context);

        // Create the pending calls storage
        this.pendingCalls = new PendingCallStore();

        this.networkClient.appKey = appKey;

        // deviceId is assigned only when a stored UUID exists; otherwise the fetcher keeps its own
        // value.
        boolean hasUUID = ConversionHelper.hasUuid(this.context);
        if (hasUUID == true)
        {
            this.networkClient.deviceId = ConversionHelper.getUuid(this.context);
        }

        // State leaves UNINITIALIZED here, before any of the setup below, so any later call
        // returns at the guard.
        this.setState(State.RUNNING);

        if (this.liveConsoleEnabled == false)
        {
            this.strategy = new ProductionStrategy();
            Logger.log(Logger.LogTag.CONVERSION, "JumpConversion Mode Production", Logger.LogLevel.DEBUG);

            this.debugTimer = new MetadataSyncTask(app.getApplicationContext());
            MetadataSyncTask timer = this.debugTimer;
            // The first metadata sync runs on the task's own handler 60000 ms (60 s) after
            // initialize.
            timer.handler.postDelayed(timer.syncRunnable, 60000);

            this.taskScheduler = new SyncCoordinator(ConversionManager.instance.context);

            this.networkClient.loadExperiments(null);
        }
        else if (this.liveConsoleEnabled)
        {
            // Live console mode starts no sync coordinator, so restartExperimentTimer returns at
            // once in this mode.
            this.strategy = new LiveConsoleStrategy();
            Logger.log(Logger.LogTag.CONVERSION, "JumpConversion Mode Live Console", Logger.LogLevel.DEBUG);

            SocketHolder holder = SocketHolder.getInstance();
            boolean enabled = this.liveConsoleEnabled;
            String androidId = Settings.Secure.getString(
                    this.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // A socket already in the shared holder is reused; a new one is created only when none
            // is there.
            if (enabled && holder.socket == null)
            {
                holder.socket = new LiveConsoleSocket();

                try
                {
                    holder.socket.connect(appKey,androidId);
                }
                catch (IOException exception)
                {
                    // A failed connect is only logged; holder.socket keeps the new object and
                    // initialize carries on.
                    Logger.log(Logger.LogTag.Undefined, "Could not connect with WebSocket", Logger.LogLevel.DEBUG);
                }
            }
        }
        else
        {
            this.strategy = new NoneStrategy();
            Logger.log(Logger.LogTag.CONVERSION, "JumpConversion Mode None", Logger.LogLevel.DEBUG);
        }

        // Start the pending calls handler and post its task after 15 seconds

        PendingCallStore store = this.pendingCalls;
        // The retry task gets its own thread, so its work stays off the main thread; its first run
        // is 15000 ms after initialize.
        store.handlerThread = new HandlerThread("PendingCallsHandler");
        store.handlerThread.start();
        store.handler = new Handler(store.handlerThread.getLooper());
        PendingCallStore.RetryRunnable retry = store.new RetryRunnable((byte) 0);
        store.handler.postDelayed(retry, 15000);
    }

    // Loaded experiments
    public final void onExperimentsLoaded(ExperimentsResponse experimentsResponse)
    {
        // The strategy decides what is kept: ProductionStrategy returns the input unchanged, and
        // the others return an empty response.
        this.experiments = this.strategy.resolveExperiments(experimentsResponse);

        if (this.strategy instanceof ProductionStrategy)
        {
            if (this.loadState == LoadState.NOTLOADED)
            {
                this.loadState = LoadState.LOADED;
                // Later production loads skip this block and only replace the stored experiments.
                this.releaseHandlers();
                this.scheduleCleanup();
            }
        }
        Logger.log(Logger.LogTag.CONVERSION, "Experiments loaded", Logger.LogLevel.DEBUG);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle)
    {
    }

    @Override
    public final void onActivityStarted(Activity activity)
    {
    }

    @Override
    public final void onActivityResumed(final Activity activity)
    {
        // Example: activity A pauses and B resumes 100 ms later. The pending check is removed and
        // inForeground was true, so this logs "still foreground". After leaving the app for more
        // than 500 ms, the check has already set inForeground to false, so the next resume logs
        // "went foreground".
        paused = false;
        boolean wasBackground = !inForeground;
        inForeground = true;
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        if (wasBackground) {
            Logger.log(Logger.LogTag.Undefined, "went foreground", Logger.LogLevel.INFO);

            // setState makes no change while the state is already RUNNING.
            setState(State.RUNNING);
        } else {
            Logger.log(Logger.LogTag.Undefined, "still foreground", Logger.LogLevel.INFO);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
        paused = true;
        // Removing the earlier check first leaves at most one check pending.
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        mainHandler.postDelayed(pendingRunnable = new Runnable() {
            @Override
            public void run() {
                if (inForeground && paused) {
                    inForeground = false;
                    Logger.log(Logger.LogTag.Undefined, "went background", Logger.LogLevel.INFO);
                } else {
                    Logger.log(Logger.LogTag.Undefined, "still foreground", Logger.LogLevel.INFO);
                }
            }
            // A resume within 500 ms cancels this check, so activity transitions are not reported as background
        }, 500);
    }

    @Override
    public final void onActivityStopped(Activity activity)
    {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
    }

    /**
     * Returns at once if there is no coordinator. Otherwise it quits the old thread (quitSafely on
     * API 18 and above, which lets messages already due finish), drops its handler, stores millis
     * as lastSyncTime and starts a fresh thread. It then posts LoadExperimentsRunnable after
     * lastSyncTime ms; for example, 30000 schedules the load 30 s after the call.
     */
    public final void restartExperimentTimer(long millis)
    {
        if (this.taskScheduler == null)
        {
            return;
        }
        SyncCoordinator scheduler = this.taskScheduler;
        if (scheduler.thread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                scheduler.thread.quitSafely();
            } else {
                scheduler.thread.quit();
            }
            scheduler.thread = null;
        }
        if (scheduler.handler != null) {
            scheduler.handler.removeCallbacksAndMessages(null);
            scheduler.handler = null;
        }

        this.taskScheduler.lastSyncTime = millis;

        SyncCoordinator restarted = this.taskScheduler;
        restarted.isSyncScheduled = true;
        restarted.thread = new HandlerThread("ExperimentTask");
        restarted.thread.start();
        restarted.handler = new Handler(restarted.thread.getLooper());
        restarted.syncRunnable = new LoadExperimentsRunnable(restarted);
        restarted.handler.postDelayed(restarted.syncRunnable, restarted.lastSyncTime);
    }

    /**
     * Null checks make repeated calls harmless; quitSafely on API 18 and above lets messages
     * already due run before the thread stops.
     */
    public final synchronized void releaseHandlers()
    {
        if (this.handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.handlerThread.quitSafely();
            } else {
                this.handlerThread.quit();
            }
            this.handlerThread = null;
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }


    /**
     * Assigns the state only when it differs from the current one.
     */
    private void setState(State newState)
    {
        if (this.state != newState)
        {
            this.state = newState;

            switch (newState)
            {
                case RUNNING:
                    break;
                case BACKGROUND:
                    break;
            }
        }
    }
}
