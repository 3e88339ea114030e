/*
 * Represents one ad in a group. It exposes the ad's creative through a static accessor, and a
 * single shared Marker token.
 */
package com.brarevio.v3;

import com.brarevio.model.Creative2;

/**
 * A single ad within an {@link AdGroup}, holding its creative.
 */
public final class Session2 {
    public double volume;

    private Creative2 creative;

    /**
     * Every token getter returns this same instance, and the private Marker constructor stops code
     * outside Session2 from making another.
     */
    private static final Marker TOKEN = new Marker();

    public static Creative2 getCreative(Session2 session) {
        return session.creative;
    }

    public static final Marker getToken() {
        return TOKEN;
    }

    public static final Marker getSessionToken() {
        return TOKEN;
    }

    public static final Marker getAdToken() {
        return TOKEN;
    }

    public static final Marker getNetworkToken() {
        return TOKEN;
    }

    public static final Marker getPlayerToken() {
        return TOKEN;
    }

    public static final class Marker {
        private Marker() {
        }
    }
}
