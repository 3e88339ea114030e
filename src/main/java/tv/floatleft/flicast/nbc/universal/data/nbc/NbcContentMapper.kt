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
import tv.floatleft.flicast.nbc.universal.data.nbc.model.VideoResponse
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.config.fliConfig
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.DrmInfo
import tv.floatleft.flicore.data.domain.Season
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Vast
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.util.extensions.toDurationMs
import tv.floatleft.flicore.util.extensions.toTrackingUrls

class NbcContentMapper(
    private val app: FliApplication,
) {
    private var adBreaks: BrandsResponse? = null
    private var seasonTitle: String = ""
    private var episodeTitle: String = ""
    private var currentUrl: String = ""

    private val networkCodes = mapOf(
        "TMVD" to "TELE",
        "UNVD" to "UNICH",
        "SYVD" to "SYFY",
        "SUVD" to "STUNI",
        "ELVD" to "ENBCU",
    )

    fun buildCategories(brands: List<Clip>?): List<Category> {
        var categories: List<Category> = listOf()

        brands?.let {
            categories = ArrayList<Category>(it.size).apply {
                it.forEachIndexed { index, _ ->
                    val c = it[index]
                    add(
                        Category(
                            index = index,
                            id = "${c.id}",
                            cardBackground = downscaleResolution(c.images?.thumbnail?.src ?: ""),
                            background = downscaleResolution(c.images?.thumbnail?.src ?: ""),
                            thumbnail = downscaleResolution(c.images?.thumbnail?.src ?: ""),
                        )
                    )
                }
            }

            // Only the first brand is kept as a category; the rest are built and then dropped.
            categories = categories.filter { it.index == 0 }
        }

        // A null or empty brand list still yields one default category at index 0, so callers
        // always get at least one.
        if (categories.isEmpty()) {
            categories += Category(index = 0)
        }

        return categories
    }

    fun fillCategory(content: List<Clip>?, category: Category): Category {
        category.content = listOf()

        content?.forEachIndexed { index, clip ->
            if (clip.customFields?.contentType?.lowercase(Locale.getDefault()) == "seriesparent") {
                category.content = category.content + Show(
                    index = index,
                    id = "${clip.id}",
                    title = clip.name ?: "",
                    description = clip.description ?: "",
                    cardDescription = formatSeasonEpisode(
                        clip.customFields?.seasonNumber ?: "",
                        clip.customFields?.seasonEpisode ?: ""
                    ),
                    cardBackground = clip.images?.thumbnail?.src ?: "",
                    background = downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                    category = category
                )
            } else {
                category.content = category.content + Video(
                    index = index,
                    id = "${clip.id}",
                    title = clip.name ?: "",
                    description = clip.description ?: "",
                    cardDescription = formatSeasonEpisode(
                        clip.customFields?.seasonNumber ?: "",
                        clip.customFields?.seasonEpisode ?: ""
                    ),
                    cardBackground = clip.images?.thumbnail?.src ?: "",
                    background = downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                    thumbnail = downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                    provider = networkCodes[clip.customFields?.channel] ?: "",
                    videoInfo = VideoInfo(
                        durationInMilliseconds = clip.duration?.toDurationMs() ?: 0L,
                        durationInSeconds = clip.duration ?: 0L,
                    ),
                    category = category,
                    subCategoryName = clip.customFields?.subCategory ?: "",
                    // The release year is only kept for movies
                    releaseYear = clip.customFields?.releaseYear?.takeIf { clip.isMovie }?.toInt() ?: -1,
                    directedBy = clip.customFields?.director ?: "",
                    adBreaks = buildAdBreaks(clip),
                    subtitleUrl = pickVideoUrl(clip.textTracks),
                    packageName = clip.name ?: "",
                )
            }
        }

        return category
    }

    fun formatSeasonEpisode(season: String, episode: String): String {
        // The season is shown only together with an episode; a season with no episode gives an
        // empty string.
        return if (season.isNotBlank() && episode.isNotBlank()) {
            "${app.resources.getString(R.string.season_title, season)} ${app.resources.getString(R.string.episode_title, episode)}"
        } else if (episode.isNotBlank()) {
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

    private class SortByKeyComparator<T> : Comparator<T> {
        override fun compare(t1: T?, t2: T?): Int {
            // seasonEpisode is compared as text, so "10" sorts before "2"; a null value sorts
            // first.
            val a = (t1 as Clip).customFields?.seasonEpisode
            val b = (t2 as Clip).customFields?.seasonEpisode
            return compareValues(a, b)
        }
    }

    private class MapOrderComparator<T>(val keyOrder: Map<Int, Season?>) : Comparator<T> {
        override fun compare(t1: T?, t2: T?): Int {
            // Keys are ordered by their Season's index; a key with no Season, or a Season with a
            // null index, sorts first.
            val a = keyOrder[(t1 as Int)]?.index
            val b = keyOrder[(t2 as Int)]?.index
            return compareValues(a, b)
        }
    }

    private class SortByEpisodeComparator<T> : Comparator<T> {
        override fun compare(t1: T?, t2: T?): Int {
            val episode1 = (t1 as Clip).customFields?.seasonEpisode
            val episode2 = (t2 as Clip).customFields?.seasonEpisode
            return compareValues(episode1, episode2)
        }
    }

    private val Clip.isMovie: Boolean
        get() = customFields?.contentType?.lowercase(Locale.getDefault()) == "movie"

    private val VideoResponse.isMovie: Boolean
        get() = customFields?.contentType?.lowercase(Locale.getDefault()) == "movie"

    // Prefers https sources; plain http is only accepted below Android P
    private fun pickVideoUrl(tracks: List<TextTrack>?): String {
        var src = tracks
            ?.firstOrNull { it.src!!.contains("https://") }
            ?.src

        // If no track's own src is https, the https sources of the first track are tried next.
        if (null == src) {
            src = tracks
                ?.firstOrNull()
                ?.sources
                ?.firstOrNull { it.src?.contains("https://") == true }
                ?.src
        }

        // Android P and later block cleartext traffic by default, so http sources are accepted
        // only below P.
        if (null == src && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            src = tracks
                ?.firstOrNull()
                ?.sources
                ?.firstOrNull { it.src?.contains("http://") == true }
                ?.src
        }

        // An empty string means no usable subtitle was found.
        return src ?: ""
    }

    private fun buildVideoInfo(response: VideoResponse): VideoInfo {
        // Only DASH sources are considered, so the mp4 and HLS branches of the format mapping
        // below are never reached from here.
        val dashSources = response.sources?.filter { it.type == "application/dash+xml" }

        // A DASH source with a secure license URL first, then any secure DASH source
        var source = dashSources?.firstOrNull {
            it.src!!.contains("https://") && it.licenseUrl().isNotBlank() && it.licenseUrl().contains("https://")
        }

        if (source == null) {
            source = dashSources?.firstOrNull { it.src!!.contains("https://") }
        }

        // With no secure DASH source, an empty MediaSource gives an empty url and an empty format.
        if (source == null) {
            source = MediaSource()
        }

        // Widevine is always set, even when the license URL is empty.
        val drmInfo = DrmInfo(source.licenseUrl(), C.WIDEVINE_UUID)
        val resumePosition = loadResumePosition(response.id)
        val url = source.src ?: ""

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
            startPosition = resumePosition,
            durationInMilliseconds = response.duration?.toDurationMs() ?: 0L,
            durationInSeconds = response.duration ?: 0L,
            drmInfo = drmInfo,
        )
    }

    /**
     * Parses a four-digit year into the start of that year in the default time zone.
     */
    private fun String.parseYear(): Date = SimpleDateFormat("yyyy").parse(this)

    fun loadResumePosition(id: String?): Long {
        var result: Long = 0

        // result is read when this returns, so if the callback runs later, 0 is returned.
        id?.let { clipId ->
            app.resumePositions?.fetchResumePosition(clipId) { _, resume ->
                result = resume?.position ?: 0L
            }
        }

        return result
    }

    /**
     * Replaces the size anywhere in the URL, e.g. ".../1920x1080/a.jpg" becomes
     * ".../640x360/a.jpg"; other sizes are left as they are.
     */
    private fun downscaleResolution(url: String): String =
        url.replace("1920x1080", "640x360")

    private fun buildAdBreaks(clip: Clip): List<CuePoint> {
        var results: List<CuePoint> = listOf()

        clip.cuePoints?.forEach { breakPoint ->
            results += CuePoint(
                position = if ((breakPoint.time?.toLong() ?: 0L) > 0L) {
                    fliConfig().midRollPosition()
                } else { fliConfig().preRollPosition() },
                offsetInMilliseconds = breakPoint.time?.toLong() ?: 0L,
                offsetInSeconds = breakPoint.time?.toLong() ?: 0L,
            )
        }

        return results
    }

    private fun buildCuePoints(response: VideoResponse): List<CuePoint> {
        // The list always starts with a pre-roll, so a response cue at time 0 adds a second
        // pre-roll.
        var results: List<CuePoint> = listOf(CuePoint(position = fliConfig().preRollPosition()))

        response.cuePoints?.forEach { breakPoint ->
            results += CuePoint(
                position = if ((breakPoint.time?.toLong() ?: 0L) > 0L) {
                    fliConfig().midRollPosition()
                } else { fliConfig().preRollPosition() },
                offsetInMilliseconds = breakPoint.time?.toLong() ?: 0L,
                offsetInSeconds = breakPoint.time?.toLong() ?: 0L,
            )
        }

        return results
    }

    // Takes the next ad of the VAST response for this cue point and merges its tracking URLs
    fun applyVast(cuePoint: CuePoint, vast: Vast): CuePoint {
        // This is set from the passed VAST on every call; when that has no ads, the next ad is
        // taken from the stored queue below.
        cuePoint.ad = vast.ads?.firstOrNull()

        // On the first call the VAST is stored as a queue of ads still to play; this changes the
        // passed VAST's own ad list.
        if (cuePoint.vast == null) {
            cuePoint.vast = vast
            val ads = cuePoint.vast?.ads
            if (ads != null) {
                // The first ad is already held in cuePoint.ad, so removing it leaves only the ads
                // not yet played.
                if (ads.size > 0) {
                    ads.removeAt(0)
                } else {
                    // A VAST with no ads is not stored.
                    cuePoint.vast = null
                }
            }
        }

        if (cuePoint.ad == null) {
            val ads = cuePoint.vast?.ads
            if (ads != null) {
                // An ad taken from the queue starts with fresh tracking URLs instead of adding to
                // those of the previous ad.
                cuePoint.trackingUrls = null
                cuePoint.ad = ads.firstOrNull()
                if (ads.size > 0) {
                    ads.removeAt(0)
                } else {
                    cuePoint.vast = null
                }
            }
        }

        val ad = cuePoint.ad
        if (ad != null) {
            val trackingUrls = cuePoint.trackingUrls
            // Existing tracking URLs are extended rather than replaced, so events from earlier ads
            // of this cue point still fire.
            if (trackingUrls != null) {
                val trackingEvents = ad.toTrackingUrls()
                trackingUrls.impression.addAll(trackingEvents.impression)
                trackingUrls.error.addAll(trackingEvents.error)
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
                trackingUrls.clickTracking.addAll(trackingEvents.clickTracking)
            } else {
                cuePoint.trackingUrls = ad.toTrackingUrls()
            }
        }

        return cuePoint
    }
}
