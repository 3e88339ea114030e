/*
 * A predicate over media files that accepts only those whose MIME type maps to MP4 or HLS video.
 */
package tv.floatleft.flicore.vast

import tv.floatleft.flicore.data.domain.MediaFile
import tv.floatleft.flicore.info.MediaType

object VideoFileFilter: Function1<MediaFile, Boolean> {

    override operator fun invoke(file: MediaFile) =
            when(MediaType.fromMimeType(file.type)) {
                MediaType.VIDEO_MP4, MediaType.VIDEO_HLS -> true
                else -> false
            }
}
