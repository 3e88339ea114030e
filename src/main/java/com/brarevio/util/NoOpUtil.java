/*
 * Offers a static method that takes no arguments and does nothing.
 */
package com.brarevio.util;

public class NoOpUtil {
    private static final String TAG = "a";

    public static void doNothing() {
        // intentionally empty
    }
}
