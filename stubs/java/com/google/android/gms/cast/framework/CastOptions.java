/*
 * Keeps only receiver id and media options; the Cast class also holds session and volume settings.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/** Stand-in for the Google Cast framework (not served): only the members the app calls. */
public class CastOptions {
  private final String receiverApplicationId;
  private final CastMediaOptions castMediaOptions;

  CastOptions(String receiverApplicationId, CastMediaOptions castMediaOptions) {
    this.receiverApplicationId = receiverApplicationId;
    this.castMediaOptions = castMediaOptions;
  }

  public String getReceiverApplicationId() {
    return receiverApplicationId;
  }

  public CastMediaOptions getCastMediaOptions() {
    return castMediaOptions;
  }

  public static final class Builder {
    private String receiverApplicationId;
    private CastMediaOptions castMediaOptions;

    public Builder setReceiverApplicationId(String id) {
      receiverApplicationId = id;
      return this;
    }

    public Builder setCastMediaOptions(CastMediaOptions options) {
      castMediaOptions = options;
      return this;
    }

    public CastOptions build() {
      return new CastOptions(receiverApplicationId, castMediaOptions);
    }
  }
}
