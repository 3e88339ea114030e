/*
 * Holds one ad creative's data (media files, tracking and click-through URLs) and orders creatives
 * by sequence, then by id.
 */
package com.brarevio.model;

import java.util.List;
import java.util.Set;

public final class Creative2 implements Comparable {
    public String creativeId;

    public double duration;

    public int sequence;

    public Set<String> trackingUrls;

    public List<MediaFile2> mediaFiles;

    public Set<String> clickThroughUrls;

    public Creative2() {
    }

    public final MediaFile2 getPrimaryMediaFile() {
        if (mediaFiles.isEmpty()) return null;
        return mediaFiles.get(0);
    }

    @Override
    public final int compareTo(Object o) {
        Creative2 other = (Creative2) o;

        // A lower sequence sorts first, so 1 against 3 gives -2; equal sequences fall back to the
        // string order of creativeId.
        if (this.sequence != other.sequence)
            return this.sequence - other.sequence;
        else
            return this.creativeId.compareTo(other.creativeId);
    }
}
