/*
 * Holds one media file's URL, codec, per-event tracking URL sets, and keyed renditions.
 */
package com.brarevio.model;

import java.util.Map;
import java.util.Set;

public final class MediaFile2 {
    public String url;

    public String codec;

    public Map<String, Set<String>> trackingEvents;

    public Map<String, Rendition> renditions;

    public MediaFile2() {
    }
}
