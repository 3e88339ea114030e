package jump;

import android.app.Application;

/**
 * Holds the application the SDK works with; JumpKit.prepare() fills it before init.
 */
public final class ContextProvider {

  private static Application application;

  static void setContext(Application app) {
    application = app;
  }

  public static Application getContext() {
    return application;
  }
}
