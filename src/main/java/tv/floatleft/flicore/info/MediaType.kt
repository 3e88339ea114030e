/*
 * Maps a MIME type string to a media category, ignoring case. Both HLS playlist types map to
 * VIDEO_HLS, and null or unmatched input gives UNKNOWN.
 */
package tv.floatleft.flicore.info

enum class MediaType {
    VIDEO_MP4,
    VIDEO_HLS,
    AUDIO_MP3,
    UNKNOWN;

    companion object {
        fun fromMimeType(mimeType: String?): MediaType {
            when (mimeType?.toLowerCase()) {
                "video/mp4" -> return VIDEO_MP4
                "application/x-mpegurl" -> return VIDEO_HLS
                "application/vnd.apple.mpegurl" -> return VIDEO_HLS
                "audio/mpeg" -> return AUDIO_MP3
            }
            return UNKNOWN
        }
    }
}
