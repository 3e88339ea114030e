/*
 * Models a playable video as Content plus episode, cast, caption and cue-point data. The
 * constructor forwards shared fields to Content and keeps the rest here, some with private setters
 * so outside code cannot change them after construction. Cue points carry reached and adsPlayed
 * state: findCuePointAt picks an unreached one at a playback second, resetCuePoints re-arms them
 * all, and copy rebuilds the object from its fields.
 */
package tv.floatleft.flicore.data.domain

import java.util.Date
import java.util.UUID
import kotlin.math.absoluteValue
import tv.floatleft.flicore.data.DataPlaceholder

/**
 * isPremium reaches Content as premium, and brand and additionalDetails go to Content too; copy
 * reads all three back from there.
 */
open class Video(index: Int = -1, contentId: String = "", playlistId: String = "", title: String = "", description: String = "", formattedDetails: String = "", releaseDate: Date? = null,
                 contentCreator: String = "", cellThumbnail: String = "", featuredCellThumbnail: String = "", springboardPoster: String = "", springboardBackground: String = "",
                 viewable: Boolean = false, brand: String = "", additionalDetails: String = "", updateAvailable: Boolean? = null, featured: Boolean = false, playbackState: PlaybackState? = null,
                 thirdParty: DataPlaceholder = DataPlaceholder(), subtitle: String = "", videoInfo: VideoInfo = VideoInfo(), parent: Video? = null, category: Category = Category(), contentUuid: UUID? = null,
                 episodeNumber: String? = "", rating: String = "", position: Int = -1, director: String = "", cast: List<String> = emptyList(), seasonNumber: Int? = null,
                 cuePoints: List<CuePoint> = emptyList(), captionsUrl: String = "", isNew: Boolean = false, isDownloaded: Boolean = false, program: String = "",
                 isPremium: Boolean = false, deepLinkId: String = "", streamId: String = "", releaseYear: Int? = null) : Content(index, contentId = contentId, title = title, description = description,
        formattedDetails = formattedDetails, cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster,
        springboardBackground = springboardBackground, viewable = viewable, releaseDate = releaseDate, contentCreator = contentCreator, featured = featured, brand = brand, additionalDetails = additionalDetails,
        updateAvailable = updateAvailable, premium = isPremium) {

    val rating: String = rating
    val position: Int = position
    val director: String = director
    val cast: List<String> = cast
    val seasonNumber: Int? = seasonNumber
    var cuePoints: List<CuePoint> = cuePoints
    val captionsUrl: String = captionsUrl
    val isNew: Boolean = isNew
    // These private fields are read only inside Video, chiefly by copy, which passes them on to
    // the new instance.
    private var isDownloaded: Boolean = isDownloaded
    private val program: String = program
    private var deepLinkId: String = deepLinkId
    var streamId = streamId
    var releaseYear: Int? = releaseYear
    var isLooping: Boolean = false
    var playbackId: UUID? = null

    // With private set, playbackState, subtitle, parent and contentUuid can be assigned only
    // inside Video after construction.
    var playbackState: PlaybackState? = playbackState; private set
    var thirdParty = thirdParty
    var subtitle = subtitle; private set
    var videoInfo = videoInfo
    var parent: Video? = parent; private set
    var category = category
    var contentUuid: UUID? = contentUuid; private set
    private val episodeNumber: String? = episodeNumber

    /** Returns the first cue point not yet reached that starts at the given position (in milliseconds). */
    fun findCuePointAt(positionMillis: Long): CuePoint? {
        // Integer division truncates, so 12,999 ms becomes 12 s and matches a cue point whose
        // startPosition is 12.
        val seconds = positionMillis / 1000
        // The absolute difference is zero only on an exact match; cue points already reached are
        // skipped, and null comes back when none fits.
        return cuePoints.firstOrNull { !it.reached && (it.startPosition - seconds).absoluteValue == 0L }
    }

    // Sets every cue point back to unreached with zero ads played, so findCuePointAt can match
    // each one again.
    fun resetCuePoints() {
        cuePoints.forEach {
            it.reached = false
            it.adsPlayed = 0L
        }
    }

    // Builds a new Video from the current fields; cuePoints, cast, videoInfo, category and parent
    // are passed by reference, so resetting cue points on one instance also changes the other. A
    // null brand or additionalDetails becomes an empty string. Called on a ScheduleEntry, it
    // returns a plain Video without live, startTime or displayedTimeBlock. isLooping and
    // playbackId are not constructor inputs, so the copy has false and null.
    fun copy(): Video {
        return Video(index = index, contentId = contentId, title = title, description = description,
                formattedDetails = formattedDetails, cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster,
                springboardBackground = springboardBackground, viewable = viewable, releaseDate = releaseDate, contentCreator = contentCreator, brand = brand ?: "",
                additionalDetails = additionalDetails ?: "", updateAvailable = updateAvailable, featured = featured, playbackState = playbackState, thirdParty = thirdParty,
                subtitle = subtitle, videoInfo = videoInfo, parent = parent, category = category, contentUuid = contentUuid, episodeNumber = episodeNumber, rating = rating, position = position,
                director = director, cast = cast, seasonNumber = seasonNumber, cuePoints = cuePoints, captionsUrl = captionsUrl, isNew = isNew, isDownloaded = isDownloaded,
                program = program, isPremium = premium, deepLinkId = deepLinkId, streamId = streamId, releaseYear = releaseYear)
    }
}
