package com.google.android.gms.cast.framework;

import android.content.Context;
import java.util.List;

/** Stand-in for the Google Cast framework (not served): only the members the app calls. */
public interface OptionsProvider {
  CastOptions getCastOptions(Context context);

  List<SessionProvider> getAdditionalSessionProviders(Context context);
}
