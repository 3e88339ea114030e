package com.brarevio.v3;

import com.brarevio.net.PrefsProvider;
import com.brarevio.util.Preconditions;

/**
 * The global SpotX configuration.
 */
public final class SpotXConfig {

    private static final String TAG = "a";

    /**
     * Our global preferences provider
     */
    private static PrefsProvider prefs;

    /**
     * Private constructor, never instantiate this class
     */
    private SpotXConfig() {
    }

    /**
     * Initializes the library with the preferences provider that getFlag reads
     * @param prefsProvider the global preferences provider
     */
    public static void initialize(PrefsProvider prefsProvider) {
        prefs = prefsProvider;
    }

    /**
     * Retrieve a boolean flag from the global preferences
     * @param key the flag key name
     * @return the flag value, false if it is not set
     * @throws RuntimeException if the SpotX library has not been initialized
     */
    public static Boolean getFlag(String key) {
        // Throws until prefs has been set. A key that is not set reads as false.
        Preconditions.check(prefs != null, "SpotX has not been initialized!");
        return prefs.getPreferences().getBoolean(key, false);
    }
}
