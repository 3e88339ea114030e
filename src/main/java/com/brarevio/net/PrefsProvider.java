/*
 * Supplies the SharedPreferences that request tasks read their settings from.
 */
package com.brarevio.net;

import android.content.SharedPreferences;

public interface PrefsProvider {
    SharedPreferences getPreferences();
}
