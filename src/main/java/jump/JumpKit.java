package jump;

import jump.conversion.session.ConversionManager;
import jump.events.queue.EventDatabase;
import jump.insights.core.JumpInsightsPrivate;
import jump.insights.models.api.JKEvent;
import jump.insights.models.contextinformation.JKUserInfo;

public final class JumpKit {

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
