package jump;

import android.app.ActivityThread;

import jump.conversion.session.ConversionManager;
import jump.events.queue.EventDatabase;
import jump.insights.core.JumpInsightsPrivate;
import jump.insights.models.api.JKEvent;
import jump.insights.models.contextinformation.JKUserInfo;

public final class JumpKit {

  /**
   * The setting that points the SDK's servers (conversion, insights, live console) at one server,
   * e.g. -Djump.server=http://127.0.0.1:18080. Read once by init; unset, the hosts stay as named.
   */
  public static final String SERVER_PROPERTY = "jump.server";

  private static String server;

  /** url with its scheme and host replaced by the jump.server setting, when it is set. */
  public static String host(String url) {
    if (server == null) {
      return url;
    }
    int path = url.indexOf('/', url.indexOf("//") + 2);
    return server + (path < 0 ? "" : url.substring(path));
  }

  /** Makes sure the SDK holds the application before init. */
  public static void prepare() {
    if (ContextProvider.getContext() == null) {
      ContextProvider.setContext(ActivityThread.currentApplication());
    }
  }

  public static final class Tracker {
    public static void track(JKEvent event) {
      JumpInsightsPrivate.getInstance().track(event);
    }

    public static void setUserInfo(JKUserInfo userInfo) {
      // A null argument becomes the anonymous instance, so null is never forwarded.
      if (userInfo == null) {
        userInfo = JKUserInfo.anonymousInstance();
      }
      JumpInsightsPrivate.getInstance().setUserInfo(userInfo);
    }
  }

  public static void init(String writeKey) {
    // Any exception from these steps is only printed, so init never throws to its caller.
    try {
      server = System.getProperty(SERVER_PROPERTY);
      EventDatabase.getInstance(ContextProvider.getContext());
      ConversionManager.getInstance().initialize(ContextProvider.getContext(), writeKey);
      JumpInsightsPrivate.getInstance().init(ContextProvider.getContext(), writeKey);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void flush() {
    ConversionManager.getInstance().setDebugMode();
  }
}
