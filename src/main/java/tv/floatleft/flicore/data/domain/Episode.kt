package tv.floatleft.flicore.data.domain

import java.util.Date
import tv.floatleft.flicore.data.ThirdParty

/**
 * Every episode reaches Video with isDownloaded forced to true and its program taken from
 * series.description. (Episode2 is this class under its other name.)
 */
class Episode(index: Int = -1, contentId: String = "", playlistId: String = "", title: String = "", subtitle: String = "", description: String = "", formattedDetails: String = "", cellThumbnail: String = "",
                featuredCellThumbnail: String = "", springboardPoster: String = "", springboardBackground: String = "", category: Category = Category(), thirdParty: ThirdParty = ThirdParty(),
                videoInfo: VideoInfo = VideoInfo(), rating: String = "", position: Int = -1, director: String = "", credit: List<String> = emptyList(), releaseDate: Date? = null,
                deepLinkId: String = "", brand: String = "", episodeNumber: String = "", val series: Show = Show(), cuePoints: List<CuePoint> = emptyList(),
                captionsUrl: String = "", releaseYear: Int? = null) : Video(index, contentId, playlistId, title, description, formattedDetails, releaseDate = releaseDate, cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster, springboardBackground = springboardBackground, brand = brand, thirdParty = thirdParty, subtitle = subtitle, videoInfo = videoInfo, category = category, rating = rating, position = position, director = director, cuePoints = cuePoints, captionsUrl = captionsUrl, cast = credit, isDownloaded = true, program = series.description, deepLinkId = deepLinkId, releaseYear = releaseYear) {
    /**
     * Always null, since nothing in this class assigns it.
     */
    val playlistRef: Season? = null

    /**
     * The episode number lives here; it is not passed to Video, so the Video field of that name
     * keeps its default.
     */
    val episodeNumber: String = episodeNumber
    /** The season of the series that lists this episode (the series springboard loads them). */
    val season: Season?
        get() = series.seasons.values.firstOrNull { season -> season.episodes.any { it.contentId == contentId } }
}
