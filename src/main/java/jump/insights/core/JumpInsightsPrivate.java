/*
 * Singleton behind the insights SDK: init wires it to the process lifecycle, builds the
 * RestManager carrying the API key and conversion id, records an application-started event and
 * starts the background sync task. Every tracked event, whether passed in or raised by process
 * foreground, background and stop transitions, is paired with InsightsMetadata built at that
 * moment and saved to the EventStore rather than sent directly. track depends on init having set
 * restManager and the static app, so events tracked before init are dropped with a log message.
 */
package jump.insights.core;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.os.Bundle;

import jump.conversion.info.ConversionHelper;
import jump.conversion.network.PendingCallStore;
import jump.events.queue.EventStore;
import jump.insights.core.tasks.InsightsSyncTask;
import jump.insights.integrations.Comcasts;
import jump.insights.models.api.InsightsMetadata;
import jump.insights.models.api.JKEvent;
import jump.insights.models.api.JKInfo;
import jump.insights.models.contextinformation.JKContextContent;
import jump.insights.models.contextinformation.JKContextDateTime;
import jump.insights.models.contextinformation.JKDeviceInfo;
import jump.insights.models.contextinformation.JKUserInfo;
import jump.insights.models.track.events.JKApplicationEventType;
import jump.insights.models.track.events.JKEventSpecification;
import jump.logging.Logger;
import jump.rest.RestManager;

public class JumpInsightsPrivate implements Application.ActivityLifecycleCallbacks, LifecycleObserver
{
    /**
     * Set by init; track reads it for the base context and the EventStore, so it must not be used
     * before init.
     */
    private static Application app;

    private static JumpInsightsPrivate instance;

    public static String TAG = "JumpInsights";

    private RestManager restManager;

    private PendingCallStore pendingCallsManager;

    private JKUserInfo userInfo = JKUserInfo.anonymousInstance();

    public JKContextContent contentInfo;

    private InsightsSyncTask insightsSyncTask;

    private JumpInsightsPrivate()
    {}

    /**
     * Synchronized so that two threads making the first call cannot each create an instance; the
     * private constructor leaves this as the only way to obtain one.
     */
    public static synchronized JumpInsightsPrivate getInstance()
    {
        if (null == instance)
        {
            instance = new JumpInsightsPrivate();
        }

        return instance;
    }

    public void init(Application application, String apiKey)
    {
        Logger.log(Logger.LogTag.INSIGHTS, "Init Insights", Logger.LogLevel.DEBUG);

        app = application;

        // The singleton itself is registered, so process-level ON_RESUME, ON_PAUSE and ON_STOP
        // reach the annotated methods below.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);

        app.registerActivityLifecycleCallbacks(instance);

        restManager = new RestManager<>(application);
        restManager.apiKey = apiKey;

        pendingCallsManager = new PendingCallStore();

        // conversionId is replaced only when a UUID is stored; otherwise it keeps the RestManager
        // default.
        if (ConversionHelper.hasUuid(application))
        {
            restManager.conversionId = ConversionHelper.getUuid(application);
        }

        // Tracked only after restManager and its apiKey are assigned, so track's guard lets
        // STARTED through whenever apiKey is not null.
        JKEvent event = new JKEvent();
        event.setEvent(JKApplicationEventType.STARTED);

        getInstance().track(event);

        insightsSyncTask = new InsightsSyncTask(application);
        insightsSyncTask.start();
    }

    public RestManager getRestManager()
    {
        return restManager;
    }

    /**
     * Only events tracked afterwards carry the new user info, because track reads it when building
     * metadata.
     */
    public void setUserInfo(JKUserInfo userInfo)
    {
        Logger.log(Logger.LogTag.INSIGHTS, "Setting user info", Logger.LogLevel.DEBUG);
        this.userInfo = userInfo;
    }

    /**
     * Metadata combines the API key, fresh device info, the current userInfo and the event
     * specification looked up from the event code.
     */
    public void track(JKEvent event)
    {
        if ((restManager != null) && (null != restManager.apiKey))
        {
            InsightsMetadata metadata = new InsightsMetadata(restManager.apiKey, new JKDeviceInfo(app.getBaseContext()), userInfo, JKEventSpecification.Utils.fromCode(event.getEvent()));

            EventStore eventStore = EventStore.getInstance(app);
            eventStore.save(event, metadata);
        }
        else
        {
            Logger.log(Logger.LogTag.INSIGHTS, "The SDK did not initialize correctly", Logger.LogLevel.PUBLIC);
        }
    }

    /**
     * Like track, except that the device info and Chromecast info come from the caller instead of
     * this device.
     */
    public void trackForChromecast(JKEvent event, JKDeviceInfo deviceInfo, JKInfo chromecastInfo)
    {
        if ((restManager != null) && (null != restManager.apiKey))
        {
            InsightsMetadata metadata = new InsightsMetadata(restManager.apiKey, JKEventSpecification.Utils.fromCode(Integer.valueOf(event.getEvent())), userInfo, deviceInfo, chromecastInfo);
            EventStore eventStore = EventStore.getInstance(app);
            eventStore.save(event, metadata);
        }
        else
        {
            Logger.log(Logger.LogTag.INSIGHTS, "The SDK did not initialize correctly", Logger.LogLevel.PUBLIC);
        }
    }

    public JKUserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setContentInfo(JKContextContent contentInformation)
    {
        this.contentInfo = contentInformation;
    }

    public void setComcastSmilInfo(String smil)
    {
        Comcasts.parseSmillInfo(smil);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {

    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause()
    {
        // Process-wide pause, reached only after every activity has paused, so moving between
        // activities does not record BACKGROUND.
        JKEvent event = JKEvent.newInstance(JKApplicationEventType.BACKGROUND, new JKContextDateTime());
        getInstance().track(event);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume()
    {
        JKEvent event = JKEvent.newInstance(JKApplicationEventType.FOREGROUND, new JKContextDateTime());
        getInstance().track(event);
    }

    /** ProcessLifecycleOwner never dispatches ON_DESTROY: its ON_STOP is the last event a process gets. */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStopped()
    {
        JKEvent event = JKEvent.newInstance(JKApplicationEventType.TERMINATED, new JKContextDateTime());
        getInstance().track(event);
    }


}
