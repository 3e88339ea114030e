package tv.floatleft.flicore.data.domain

import tv.floatleft.flicore.data.ThirdParty

/**
 * Every Episode reaches Video with index -1, duration -1, isEpisode true, isChannel false and a
 * null playlistRef. seriesTitle is read from series.title once, when the episode is built.
 */
class Episode private constructor(id: String = "", title: String = "", subtitle: String = "",
             description: String = "", formattedDetails: String = "", cellThumbnail: String = "",
             featuredCellThumbnail: String = "", springboardPoster: String = "",
             category: Category = Category(), thirdParty: ThirdParty = ThirdParty(),
             videoInfo: VideoInfo = VideoInfo(),
             rating: String = "", director: String = "", deepLinkId: String = "",
             credit: List<String> = emptyList(), episodeNumber: String = "", series: Show = Show(),
             cuePoints: List<CuePoint> = emptyList(), captionsUrl: String = ""):
        Video(index = -1, contentId = id, title = title, subtitle = subtitle, description = description,
            formattedDetails =  formattedDetails, playlistRef = null, cellThumbnail = cellThumbnail,
            featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster,
            isChannel = false, thirdParty = thirdParty, videoInfo = videoInfo, category = category,
            rating = rating, duration = -1, director = director, credit = credit,
            cuePoints = cuePoints, captionsUrl = captionsUrl, isEpisode = true,
            seriesTitle = series.title, deepLinkId = deepLinkId) {
    /**
     * Always null, since nothing in this class assigns it.
     */
    val playlistRef: Season? = null
    private val episodeNumber = episodeNumber
    private val series = series
}
