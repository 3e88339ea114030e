/*
 * Holds one rendition's URL, MIME type and API framework as plain fields.
 */
package com.brarevio.model;

public final class Rendition {
    public String url;

    public String mimeType;

    public String apiFramework;

    public Rendition() {
    }
}
