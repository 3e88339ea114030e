/*
 * Throws a RuntimeException prefixed "Assertion Failed: " when a checked condition is false.
 */
package com.brarevio.util;

public final class Preconditions {
    public static void check(boolean expression, String errorMessage) {
        if (!expression) {
            throw new RuntimeException("Assertion Failed: " + errorMessage);
        }
    }
}
