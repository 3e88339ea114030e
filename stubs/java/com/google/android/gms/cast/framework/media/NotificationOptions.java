package com.google.android.gms.cast.framework.media;

/** Stand-in for the Google Cast framework (not served): only the members the app calls. */
public class NotificationOptions {
  private final String targetActivityClassName;

  NotificationOptions(String targetActivityClassName) {
    this.targetActivityClassName = targetActivityClassName;
  }

  public String getTargetActivityClassName() {
    return targetActivityClassName;
  }

  public static final class Builder {
    private String targetActivityClassName;

    public Builder setTargetActivityClassName(String className) {
      targetActivityClassName = className;
      return this;
    }

    public NotificationOptions build() {
      return new NotificationOptions(targetActivityClassName);
    }
  }
}
