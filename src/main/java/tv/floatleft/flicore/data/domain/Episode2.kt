package tv.floatleft.flicore.data.domain

import java.util.Date
import tv.floatleft.flicore.data.DataPlaceholder

/**
 * Every episode reaches Video with isDownloaded forced to true and its program taken from
 * series.summary.
 */
class Episode2(index: Int = -1, id: String = "", playlistId: String = "", title: String = "", subtitle: String = "", description: String = "", formattedDetails: String = "", cellThumbnail: String = "",
                featuredCellThumbnail: String = "", springboardPoster: String = "", springboardBackground: String = "", category: Category = Category(), thirdParty: DataPlaceholder = DataPlaceholder(),
                videoInfo: VideoInfo = VideoInfo(), rating: String = "", position: Int = -1, director: String = "", credit: List<String> = emptyList(), releaseDate: Date? = null,
                deepLinkId: String = "", brand: String = "", episodeNumber: String = "", val series: Show = Show(), cuePoints: List<CuePoint> = emptyList(),
                captionsUrl: String = "") : Video(index, id, playlistId, title, description, formattedDetails, releaseDate = releaseDate, cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster, springboardBackground = springboardBackground, brand = brand, thirdParty = thirdParty, subtitle = subtitle, videoInfo = videoInfo, category = category, rating = rating, position = position, director = director, cuePoints = cuePoints, captionsUrl = captionsUrl, cast = credit, isDownloaded = true, program = series.summary, deepLinkId = deepLinkId) {

    /**
     * The episode number lives here; it is not passed to Video, so the Video field of that name
     * keeps its default.
     */
    val episodeNumber: String = episodeNumber
    val season: Season? = null
}
