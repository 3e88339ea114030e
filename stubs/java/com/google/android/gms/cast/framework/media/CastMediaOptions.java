/*
 * Keeps only notification options and expanded controller class; Cast's class also names the media
 * intent receiver and image picker.
 */
package com.google.android.gms.cast.framework.media;

/** Stand-in for the Google Cast framework (not served): only the members the app calls. */
public class CastMediaOptions {
  private final NotificationOptions notificationOptions;
  private final String expandedControllerActivityClassName;

  CastMediaOptions(NotificationOptions notificationOptions, String expandedControllerActivityClassName) {
    this.notificationOptions = notificationOptions;
    this.expandedControllerActivityClassName = expandedControllerActivityClassName;
  }

  public NotificationOptions getNotificationOptions() {
    return notificationOptions;
  }

  public String getExpandedControllerActivityClassName() {
    return expandedControllerActivityClassName;
  }

  public static final class Builder {
    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;

    public Builder setNotificationOptions(NotificationOptions options) {
      notificationOptions = options;
      return this;
    }

    public Builder setExpandedControllerActivityClassName(String className) {
      expandedControllerActivityClassName = className;
      return this;
    }

    public CastMediaOptions build() {
      return new CastMediaOptions(notificationOptions, expandedControllerActivityClassName);
    }
  }
}
