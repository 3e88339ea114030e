/*
 * Describes an ad cue point: its start and end positions, a VAST URL or an already parsed Ad and
 * Vast, and a count of the ads that have played. buildContent turns the parsed ad into a Video: it
 * picks a media file, sets streamFormat from that file's MIME type and maps the format to a short
 * type name for the VideoInfo.
 */
package tv.floatleft.flicore.data.domain

import tv.floatleft.flicore.data.ThirdParty
import tv.floatleft.flicore.info.MediaType
import tv.floatleft.flicore.vast.VideoFileFilter
import tv.floatleft.flicore.vast.durationSeconds

/**
 *
 * A cue point: a data holder class that dictates when and how to request ad content.
 *
 */
data class CuePoint @JvmOverloads constructor(
        private val type: CuePointType = CuePointType.AD,
        val id: String = "",
        private var podIds: List<String> = ArrayList<String>(),
        private val title: String = "",
        var vastUrl: String = "",
        var ad: Ad? = null,
        var vast: Vast? = null,
        var startPosition: Long = 0,
        var endPosition: Long = 0,
        val adCount: Long = 1,
        var adsPlayed: Long = 0,
        var reached: Boolean = false,
        private var format: String = "",
        private var thirdParty: ThirdParty = ThirdParty(),
        private var cuePointMetadata: CuePointMetadata = CuePointMetadata()) {

    enum class CuePointType {
        AD
    }

    var adBreak: TrackingUrls? = null

    fun buildContent(): Video {
        val adFile: String = ad?.run {
            // Only the first creative is used; a null anywhere in this chain gives an empty
            // adFile.
            val mediaFiles = inLine?.creatives?.creative?.firstOrNull()?.linear?.mediaFiles?.mediaFile
            if (mediaFiles != null) {
                // get 'highest quality' file
                val file = mediaFiles.filter(VideoFileFilter).maxByOrNull { it.bitrate ?: 0 }

                file?.run {
                    streamFormat = MediaType.fromMimeType(type)
                    path?.replace(" ", "%20") ?: ""
                } ?: run {
                    mediaFiles.firstOrNull()?.path ?: ""
                }
            } else {
                ""
            }
        }  ?: ""
        // A blank adFile gives an empty type; otherwise any format other than MP4, HLS or MP3
        // becomes unknown.
        val adType: String = let {
            if (adFile.isBlank()) "" else {
                ad?.run {
                    when (streamFormat) {
                        MediaType.VIDEO_MP4 -> "mp4"
                        MediaType.VIDEO_HLS -> "hls"
                        MediaType.AUDIO_MP3 -> "mp3"
                        null -> ""
                        else -> "unknown"
                    }
                }
                ?: ""
            }
        }

        // build an asset from the raw ad data, then send it back
        return Video(index = 0,
                     contentId = id,
                     subtitle = ad?.inLine?.adTitle ?: "",
                     videoInfo = VideoInfo(adFile, adType, duration = ad?.durationSeconds ?: 0L))
    }
}
