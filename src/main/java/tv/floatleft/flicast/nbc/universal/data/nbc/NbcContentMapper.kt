/*
 * Converts feed models into the app's domain objects. Clip lists become categories holding shows
 * or videos, a video response becomes playable source info with DRM data and a resume position,
 * and cue points plus VAST responses become ad breaks. fillCategory builds each Video from a Clip
 * through formatSeasonEpisode, downscaleResolution, buildEpisodeCuePoints and pickVideoUrl, while
 * buildSource and buildCuePoints serve playback of a full video response. attachVast changes both
 * the cue point and the ad list of the VAST it keeps, so a later call on that cue point with the
 * same VAST takes the next ad. String resources and the resume-position repository come from the
 * application passed in.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc

import android.os.Build
import com.google.android.exoplayer2.C
import com.universaltvplus.android.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.floatleft.flicast.nbc.universal.data.nbc.model.BrandsResponse
import tv.floatleft.flicast.nbc.universal.data.nbc.model.Clip
import tv.floatleft.flicast.nbc.universal.data.nbc.model.MediaSource
import tv.floatleft.flicast.nbc.universal.data.nbc.model.TextTrack
import tv.floatleft.flicast.nbc.universal.data.nbc.model.Video as VideoResponse
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.DrmInfo
import tv.floatleft.flicore.data.domain.Season
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Vast
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.vast.toSeconds
import tv.floatleft.flicore.vast.trackingUrls

/**
 * Holds no cached results of its own; each build method works only from its arguments and the
 * application.
 */
class NbcContentMapper(
    val app: FliApplication,
) {
    var adBreaks: BrandsResponse? = null
    var seasonTitle: String = ""
    var episodeTitle: String = ""
    var currentUrl: String = ""

    /**
     * Maps a clip's channel code to the brand stored on a Video; a channel missing from this map
     * gives an empty brand.
     */
    val networkCodes = mapOf(
        "TMVD" to "TELE",
        "UNVD" to "UNICH",
        "SYVD" to "SYFY",
        "SUVD" to "STUNI",
        "ELVD" to "ENBCU",
    )

    /**
     * A null or empty list skips straight to the fallback, so the result is never empty.
     */
    fun buildCategories(brands: List<Clip>?): List<Category> {
        var categories: List<Category> = listOf()

        brands?.let {
            // Each category's index is the clip's position in the input list, and all three images
            // come from the same thumbnail, downscaled.
            categories = ArrayList<Category>(it.size).apply {
                it.forEachIndexed { index, _ ->
                    val c = it[index]
                    add(
                        Category(
                            index = index,
                            contentId = "${c.id}",
                            featuredCellThumbnail = downscaleResolution(c.images?.thumbnail?.src ?: ""),
                            springboardBackground = downscaleResolution(c.images?.thumbnail?.src ?: ""),
                            cellThumbnail = downscaleResolution(c.images?.thumbnail?.src ?: ""),
                        )
                    )
                }
            }

            categories = categories.filter { it.index == 0 }
        }

        // With no brands the caller still gets one default category with index 0.
        if (categories.isEmpty()) {
            categories += Category(index = 0)
        }

        return categories
    }

    /**
     * Replaces, rather than appends to, the category's content and returns the same Category
     * object it was given.
     */
    fun fillCategory(content: List<Clip>?, category: Category): Category {
        // Cleared first so calling this again for a category does not keep items from an earlier
        // call.
        category.content = listOf()

        // Index is the clip's position in the whole list, so shows and videos share one numbering;
        // the content type is matched case-insensitively.
        content?.forEachIndexed { index, clip ->
            if (clip.customFields?.contentType?.lowercase(Locale.getDefault()) == "seriesparent") {
                // Here the featured thumbnail keeps the source URL unchanged, while the
                // springboard background is downscaled.
                category.content = category.content + Show(
                    index = index,
                    contentId = "${clip.id}",
                    title = clip.name ?: "",
                    description = clip.description ?: "",
                    formattedDetails = formatSeasonEpisode(
                        clip.customFields?.seasonNumber ?: "",
                        clip.customFields?.seasonEpisode ?: ""
                    ),
                    featuredCellThumbnail = clip.images?.thumbnail?.src ?: "",
                    springboardBackground = downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                    category = category
                )
            } else {
                // releaseYear is -1 when the clip is not a movie or has no year; a year that is
                // not all digits makes toInt throw.
                category.content = category.content + Video(
                    index = index,
                    contentId = "${clip.id}",
                    title = clip.name ?: "",
                    description = clip.description ?: "",
                    formattedDetails = formatSeasonEpisode(
                        clip.customFields?.seasonNumber ?: "",
                        clip.customFields?.seasonEpisode ?: ""
                    ),
                    featuredCellThumbnail = clip.images?.thumbnail?.src ?: "",
                    springboardBackground = downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                    cellThumbnail = downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                    brand = networkCodes[clip.customFields?.channel] ?: "",
                    videoInfo = VideoInfo(
                        msDuration = clip.duration ?: 0L,
                        duration = clip.duration?.toSeconds() ?: 0L,
                    ),
                    category = category,
                    additionalDetails = clip.customFields?.subCategory ?: "",
                    // The release year is only kept for movies
                    releaseYear = clip.customFields?.releaseYear?.takeIf { clip.isMovie }?.toInt() ?: -1,
                    director = clip.customFields?.director ?: "",
                    cuePoints = buildEpisodeCuePoints(clip),
                    captionsUrl = pickVideoUrl(clip.textTracks),
                )
            }
        }

        return category
    }

    /**
     * For example, season "2" and episode "5" give the season string, a space, then the episode
     * string; an episode with no season gives only the episode string.
     */
    fun formatSeasonEpisode(season: String, episode: String): String {
        return if (season.isNotBlank() && episode.isNotBlank()) {
            "${app.resources.getString(R.string.season_title, season)} ${app.resources.getString(R.string.episode_title, episode)}"
        } else if (episode.isNotBlank()) {
            // A season with no episode falls to the empty string below.
            app.resources.getString(R.string.episode_title, episode)
        } else {
            ""
        }
    }

    private val SEASON_FIELD = object : Function1<Clip, Any?> {
        override fun invoke(it: Clip) = it.customFields?.seasonNumber
    }

    private val SORT_FIELD = object : Function1<Clip, Any?> {
        override fun invoke(it: Clip) = it.customFields?.seasonNumber
    }

    /**
     * compareValues puts a clip with a null seasonEpisode before any clip that has one; elements
     * that are not Clip make the cast throw.
     */
    private class SortByKeyComparator<T> : Comparator<T> {
        override fun compare(t1: T?, t2: T?): Int {
            val a = (t1 as Clip).customFields?.seasonEpisode
            val b = (t2 as Clip).customFields?.seasonEpisode
            return compareValues(a, b)
        }
    }

    /**
     * Orders Int keys by the index of the Season they map to; a key missing from the map, or
     * mapped to null, sorts first.
     */
    private class MapOrderComparator<T>(val keyOrder: Map<Int, Season?>) : Comparator<T> {
        override fun compare(t1: T?, t2: T?): Int {
            val a = keyOrder[(t1 as Int)]?.index
            val b = keyOrder[(t2 as Int)]?.index
            return compareValues(a, b)
        }
    }

    /**
     * Same ordering as SortByKeyComparator: by seasonEpisode, nulls first.
     */
    private class SortByEpisodeComparator<T> : Comparator<T> {
        override fun compare(t1: T?, t2: T?): Int {
            val episode1 = (t1 as Clip).customFields?.seasonEpisode
            val episode2 = (t2 as Clip).customFields?.seasonEpisode
            return compareValues(episode1, episode2)
        }
    }

    /**
     * Case-insensitive, so "Movie" and "MOVIE" both count.
     */
    private val Clip.isMovie: Boolean
        get() = customFields?.contentType?.lowercase(Locale.getDefault()) == "movie"

    private val VideoResponse.isMovie: Boolean
        get() = customFields?.contentType?.lowercase(Locale.getDefault()) == "movie"

    @JvmName("isMovieClip")
    fun isMovie(clip: Clip): Boolean = clip.isMovie

    fun isMoviePlaylist(clip: VideoResponse): Boolean = clip.isMovie

    // Prefers https sources; plain http is only accepted below Android P
    fun pickVideoUrl(tracks: List<TextTrack>?): String {
        // A track's own src is checked before the nested sources of the first track.
        var src = tracks
            ?.firstOrNull { it.src?.contains("https://") == true }
            ?.src

        // Only the first track's sources are searched; later tracks are never looked at in this
        // step.
        if (null == src) {
            src = tracks
                ?.firstOrNull()
                ?.sources
                ?.firstOrNull { it.src?.contains("https://") == true }
                ?.src
        }

        if (null == src && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            src = tracks
                ?.firstOrNull()
                ?.sources
                ?.firstOrNull { it.src?.contains("http://") == true }
                ?.src
        }

        // Null or empty tracks, or no matching URL, give an empty string.
        return src ?: ""
    }

    /**
     * Every source considered is DASH, so format is "dash" unless no secure DASH source exists and
     * the empty MediaSource is used.
     */
    fun buildSource(response: VideoResponse): VideoInfo {
        val dashSources = response.sources?.filter { it.type == "application/dash+xml" }

        // A DASH source with a secure license URL first, then any secure DASH source
        var source = dashSources?.firstOrNull {
            it.src?.contains("https://") == true && it.widevineLicenseUrl.isNotBlank() && it.widevineLicenseUrl.contains("https://")
        }

        // Falls back to a secure DASH source whose license URL may be blank or not https.
        if (source == null) {
            source = dashSources?.firstOrNull { it.src?.contains("https://") == true }
        }

        // An empty MediaSource keeps the code below free of null checks; url then becomes empty.
        if (source == null) {
            source = MediaSource()
        }

        // The license URL goes with ExoPlayer's Widevine scheme UUID whichever source was chosen.
        val drmInfo = DrmInfo(source.widevineLicenseUrl, C.WIDEVINE_UUID)
        val resumePosition = loadResumePosition(response.id)
        val url = source.src ?: ""

        // Both HLS MIME spellings give "hls"; any other or a null type gives an empty format.
        val format = when (source.type?.lowercase(Locale.getDefault())) {
            "video/mp4" -> "mp4"
            "application/dash+xml" -> "dash"
            "application/vnd.apple.mpegurl" -> "hls"
            "application/x-mpegurl" -> "hls"
            else -> ""
        }

        return VideoInfo(
            url = url,
            format = format,
            resumePosition = resumePosition,
            msDuration = response.duration ?: 0L,
            duration = response.duration?.toSeconds() ?: 0L,
            drm = drmInfo,
        )
    }

    /**
     * Parses a four-digit year into the start of that year in the default time zone; a blank year
     * (every episode) gives null instead of a ParseException.
     */
    fun parseYear(year: String): Date? = year.takeIf { it.isNotBlank() }?.let { SimpleDateFormat("yyyy").parse(it) }

    /**
     * Returns whatever the callback has written by the time fetchResumePosition returns; a null id
     * or a null resume gives 0.
     */
    fun loadResumePosition(id: String?): Long {
        var result: Long = 0

        id?.let { clipId ->
            app.repository.fetchResumePosition(clipId) { _, resume ->
                result = resume?.position ?: 0L
            }
        }

        return result
    }

    /**
     * Replaces every occurrence of that size text in the URL; a URL without it comes back
     * unchanged.
     */
    fun downscaleResolution(url: String): String =
        url.replace("1920x1080", "640x360")

    /**
     * Unlike buildCuePoints, no cue at 0 is added, so a clip with no cue points gets an empty
     * list.
     */
    fun buildEpisodeCuePoints(clip: Clip): List<CuePoint> {
        var results: List<CuePoint> = listOf()

        clip.cuePoints?.forEach { breakPoint ->
            results += CuePoint(
                // The cue time is in seconds; a time of 0 is a pre-roll, any later time a mid-roll.
                startPosition = breakPoint.time?.toLong() ?: 0L,
            ).apply { endPosition = startPosition } // a point: content goes on from it after the ad
        }

        return results
    }

    /**
     * Always starts with a cue at 0, so a response whose own list also has time 0 yields two cues
     * at 0.
     */
    fun buildCuePoints(response: VideoResponse): List<CuePoint> {
        var results: List<CuePoint> = listOf(CuePoint(startPosition = 0L))

        response.cuePoints?.forEach { breakPoint ->
            results += CuePoint(
                // The cue time is in seconds; a time of 0 is a pre-roll, any later time a mid-roll.
                startPosition = breakPoint.time?.toLong() ?: 0L,
            ).apply { endPosition = startPosition } // a point: content goes on from it after the ad
        }

        return results
    }

    // Takes the next ad of the VAST response for this cue point and merges its tracking URLs
    fun attachVast(cuePoint: CuePoint, vast: Vast): CuePoint {
        // Taken from the incoming VAST every time, even when the cue point already holds a VAST.
        cuePoint.ad = vast.ads?.firstOrNull()

        // On first use the VAST is stored and its first ad removed, as that ad is now cuePoint.ad;
        // e.g. ads [A, B] leave ad A and stored ads [B].
        if (cuePoint.vast == null) {
            cuePoint.vast = vast
            val ads = cuePoint.vast?.ads
            if (ads != null) {
                // The ad list must be mutable at runtime, or the cast and removeAt throw.
                if (ads.size > 0) {
                    (ads as MutableList<*>).removeAt(0)
                } else {
                    cuePoint.vast = null
                }
            }
        }

        // Reached when the incoming VAST had no ads; the next ad then comes from the stored VAST's
        // remaining list.
        if (cuePoint.ad == null) {
            val ads = cuePoint.vast?.ads
            if (ads != null) {
                // Cleared so the tracking URLs of the ad taken here start a new ad break instead
                // of merging into the old one.
                cuePoint.adBreak = null
                cuePoint.ad = ads.firstOrNull()
                if (ads.size > 0) {
                    (ads as MutableList<*>).removeAt(0)
                } else {
                    cuePoint.vast = null
                }
            }
        }

        val ad = cuePoint.ad
        if (ad != null) {
            // When tracking URLs already exist, those of the new ad are appended to each event
            // list in place; otherwise the ad's own tracking URLs become the ad break.
            val trackingUrls = cuePoint.adBreak
            if (trackingUrls != null) {
                val trackingEvents = ad.trackingUrls
                trackingUrls.impressions.addAll(trackingEvents.impressions)
                trackingUrls.errors.addAll(trackingEvents.errors)
                trackingUrls.creativeView.addAll(trackingEvents.creativeView)
                trackingUrls.start.addAll(trackingEvents.start)
                trackingUrls.firstQuartile.addAll(trackingEvents.firstQuartile)
                trackingUrls.midpoint.addAll(trackingEvents.midpoint)
                trackingUrls.thirdQuartile.addAll(trackingEvents.thirdQuartile)
                trackingUrls.complete.addAll(trackingEvents.complete)
                trackingUrls.mute.addAll(trackingEvents.mute)
                trackingUrls.unmute.addAll(trackingEvents.unmute)
                trackingUrls.pause.addAll(trackingEvents.pause)
                trackingUrls.resume.addAll(trackingEvents.resume)
                trackingUrls.rewind.addAll(trackingEvents.rewind)
                trackingUrls.skip.addAll(trackingEvents.skip)
                trackingUrls.fullscreen.addAll(trackingEvents.fullscreen)
                trackingUrls.exitFullscreen.addAll(trackingEvents.exitFullscreen)
                trackingUrls.expand.addAll(trackingEvents.expand)
                trackingUrls.collapse.addAll(trackingEvents.collapse)
                trackingUrls.close.addAll(trackingEvents.close)
            } else {
                cuePoint.adBreak = ad.trackingUrls
            }
        }

        return cuePoint
    }
}
