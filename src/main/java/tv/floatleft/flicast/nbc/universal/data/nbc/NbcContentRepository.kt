/*
 * Serves the app's content, schedule, search and provider screens by calling NbcDataStore and
 * turning its responses into core domain objects, while many interface methods just return an
 * empty Observable or echo their input. NbcContentMapper also holds shared state: fetchFeatured
 * clears and fetchCategories sets its seasonTitle, episodeTitle and currentUrl from the chosen
 * brand. The guide, channel, search and settings calls later read seasonTitle as the brand code,
 * so fetchCategories has to run first for those requests to be scoped to a brand. fetchFeatured
 * also keeps its whole response in adBreaks, which fetchConfigEntries searches to pick
 * selectedChannel for loadMetadata. Methods that need a fresh token block the calling thread on
 * fetchAccessToken before starting their own request.
 */
package tv.floatleft.flicast.nbc.universal.data.nbc

import com.google.gson.Gson
import com.universaltvplus.android.R
import okhttp3.ResponseBody
import rx.Observable
import rx.schedulers.Schedulers
import tv.floatleft.flicast.nbc.universal.VastService
import tv.floatleft.flicast.nbc.universal.auth.NbcAuthProvider
import tv.floatleft.flicast.nbc.universal.data.nbc.datasources.NbcDataStore
import tv.floatleft.flicast.nbc.universal.data.nbc.model.Brand
import tv.floatleft.flicore.FliApplication
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.tracking.model.AccessLevel
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.AccessTokenResult
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.Episode2
import tv.floatleft.flicore.data.domain.Metadata
import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider
import tv.floatleft.flicore.data.domain.MvpdProviderRepository
import tv.floatleft.flicore.data.domain.PlaybackRequest
import tv.floatleft.flicore.data.domain.ScheduleEntry
import tv.floatleft.flicore.data.domain.Season
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Vast
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.data.preferences.AppPreferences
import tv.floatleft.flicore.util.StringUtils
import tv.floatleft.flicore.vast.toMillis
import tv.floatleft.flicore.vast.toSeconds
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class NbcContentRepository(
    private val application: FliApplication,
    private val contentDataStore: NbcDataStore,
    val contentEntityDataMapper: NbcContentMapper,
    private val authManager: NbcAuthProvider?
) : ContentRepository, MvpdProviderRepository {

    /**
     * Built on first use by fetchAd; the application is passed as both constructor arguments.
     */
    val vastService by lazy {
        VastService(application, application)
    }

    /** Fetches the VAST at url and attaches its next ad to the cue point (the ad presenter's call). */
    fun fetchAd(cuePoint: CuePoint, url: String): Observable<CuePoint>? =
        vastService.fetchVastWithSettings(url)?.map(VastCategoryMapper<Vast, CuePoint>(this, cuePoint))

    /** Refreshes the access token kept by the data store. */
    private fun fetchAccessToken(): Observable<AccessTokenResult> {
        // This only maps the response and nothing runs until a caller subscribes; each caller
        // below does so by blocking, so the store holds the new token before that caller goes on
        // to its own data store request.
        return contentDataStore.getAccessToken()
            .map { accessTokenInfo ->
                val store = contentDataStore
                // Expiry is kept in seconds: issued at 1,000 s with expiresIn 3,600 gives
                // tokenExpiry 4,600. A null token is stored as an empty string.
                val issuedAt = System.currentTimeMillis().toSeconds()
                store.accessToken = accessTokenInfo.accessToken ?: ""
                store.tokenExpiry = issuedAt + accessTokenInfo.expiresIn
                // The result carries no token data; callers only wait for it to finish.
                AccessTokenResult()
            }
    }

    /**
     * Set by fetchConfigEntries to the brand whose name matches the content id, and read by
     * loadMetadata; it stays null until then, or when no brand matches.
     */
    private var selectedChannel: Brand? = null

    /** Brand mode (channel grid) on or off; the core's config has no runtime section to hold it. */
    var isBrandMode = false
        private set

    override fun applyFilter(deepLinkItem: PlaybackRequest): PlaybackRequest {
        // Ignores the request and hands back a fresh, empty PlaybackRequest.
        return PlaybackRequest()
    }

    override fun fetchSeasonItems(seasonId: String, season: Season): Observable<List<Episode2>> {
        // Completes without emitting, so subscribers receive no episode list; the other members
        // returning Observable.empty behave the same way.
        return Observable.empty()
    }

    override fun loadCategory(category: Category): Observable<Category> {
        return Observable.empty()
    }

    override fun saveCategory(category: Category): Observable<Category> {
        // The category's contentId names the playlist to fetch.
        val name = category.contentId
        return contentDataStore.getCategoryContent(name)
            .map { response ->
                val mapper = contentEntityDataMapper
                // A null response still emits the category, with an empty title and no content.
                category.title = response?.title ?: ""
                // Reset before the loop, so calling this again for the same category rebuilds its
                // content instead of adding to the old list.
                category.content = emptyList()
                // The item's position in the response becomes its index, so Shows and Videos share
                // one numbering.
                response?.items?.forEachIndexed { index, clip ->
                    if (clip.customFields?.contentType?.lowercase(Locale.getDefault()) == "seriesparent") {
                        // Flags that the list holds series parents unless the category already
                        // shows as series; hasSeries is never cleared here, so a true value from
                        // an earlier call stays.
                        if (!category.showAsSeries) {
                            category.hasSeries = true
                        }
                        // Series parents become Shows, and every image slot gets the downscaled
                        // image URL.
                        val show = Show(
                            index = index,
                            contentId = clip.id ?: "",
                            title = clip.name ?: "",
                            description = clip.description ?: "",
                            featuredCellThumbnail = mapper.downscaleResolution(clip.imageUrl ?: ""),
                            springboardPoster = mapper.downscaleResolution(clip.imageUrl ?: ""),
                            cellThumbnail = mapper.downscaleResolution(clip.imageUrl ?: ""),
                            category = category
                        )
                        // The list is read-only, so each item is added by building a new list.
                        category.content = category.content + show
                    } else {
                        var title = clip.name ?: ""
                        var subtitle = ""
                        val label: String
                        // Series episodes take the series name as title and get a multi-line
                        // subtitle; any other clip keeps its own name with an empty subtitle and
                        // label.
                        if (clip.customFields?.contentType?.lowercase(Locale.getDefault()) == "series") {
                            title = clip.customFields?.seriesName ?: ""
                            // The same season and episode text goes into formattedDetails and also
                            // heads the subtitle.
                            label = mapper.formatSeasonEpisode(
                                clip.customFields?.seasonNumber ?: "",
                                clip.customFields?.seasonEpisode ?: ""
                            )
                            val seasonEpisode = mapper.formatSeasonEpisode(
                                clip.customFields?.seasonNumber ?: "",
                                clip.customFields?.seasonEpisode ?: ""
                            )
                            // Rating and duration, joined on one line
                            val details = mutableListOf<String>()
                            clip.customFields?.ratings?.takeIf { it.isNotBlank() }?.let { details.add(it) }
                            clip.duration?.takeIf { it > 0L }?.let { details.add(StringUtils.formatDuration(it)) }
                            // A clip with a rating and no positive duration gives just the rating
                            // with no separator; with both, the two parts are joined by a pipe.
                            val detailLine = details.joinToString(" | ")
                            // Filled in through the director string resource; a missing or blank
                            // director gives an empty line.
                            val directorLine = clip.customFields?.director
                                ?.takeIf { it.isNotBlank() }
                                ?.let { mapper.app.getString(R.string.director, it) }
                                ?: ""
                            // Blank parts are dropped together with their newline, so the subtitle
                            // never holds empty lines; a season-episode text plus a rating gives
                            // two lines.
                            subtitle = StringBuilder().append(seasonEpisode)
                                .append(if (detailLine.isNotBlank()) "\n" + detailLine else "")
                                .append(if (directorLine.isNotBlank()) "\n" + directorLine else "")
                                .toString()
                        } else {
                            label = ""
                        }
                        // The year is kept only if it parses as an integer and the mapper counts
                        // the clip as a movie playlist; otherwise -1.
                        val releaseYear = clip.customFields?.releaseYear?.toIntOrNull()
                            ?.takeIf { mapper.isMoviePlaylist(clip) } ?: -1
                        // featuredCellThumbnail keeps the full image URL, while the smaller cell
                        // and poster use the downscaled one.
                        val video = Video(
                            index = index,
                            contentId = clip.id ?: "",
                            title = title,
                            description = clip.description ?: "",
                            subtitle = subtitle,
                            featuredCellThumbnail = clip.imageUrl ?: "",
                            cellThumbnail = mapper.downscaleResolution(clip.imageUrl ?: ""),
                            springboardPoster = mapper.downscaleResolution(clip.imageUrl ?: ""),
                            brand = clip.customFields?.channel?.let { mapper.networkCodes[it] } ?: "",
                            formattedDetails = label,
                            videoInfo = mapper.buildSource(clip),
                            category = category,
                            rating = clip.customFields?.ratings ?: "",
                            releaseYear = releaseYear,
                            director = clip.customFields?.director ?: "",
                            cuePoints = mapper.buildCuePoints(clip),
                            captionsUrl = mapper.pickVideoUrl(clip.textTracks)
                        )
                        category.content = category.content + video
                    }
                }
                // Emits the same Category object that was passed in, now filled.
                category
            }
    }

    /**
     * Update and save run the same request and mapping.
     */
    override fun updateCategory(category: Category): Observable<Category> {
        return saveCategory(category)
    }

    override fun updateContent(content: Video): Observable<Video> {
        // Reads the resume position synchronously from the mapper and writes it into the video's
        // own VideoInfo before emitting the video again.
        val resumePosition = contentEntityDataMapper.loadResumePosition(content.contentId)
        content.videoInfo.resumePosition = resumePosition
        return Observable.just(content)
    }

    override fun ping(): Observable<Any> {
        return Observable.empty()
    }

    override fun fetchContentIds(): Observable<List<String>> {
        // The guide request is scoped by the brand code in seasonTitle. The ids emitted are the
        // guide's country entries in alphabetical order, with a missing id counted as an empty
        // string that sorts first.
        return contentDataStore.getGuide(contentEntityDataMapper.seasonTitle)
            .map { schedule ->
                schedule?.countryKey
                    ?.map { it.id ?: "" }
                    ?.sorted()
                    ?: emptyList()
            }
    }

    /**
     * Adds schedule entries for the country id given as guideMenuSelection to the guide's items
     * and emits the same guide; a null or blank selection, or an id not in the guide, leaves it
     * unchanged.
     */
    override fun fetchPlaylistFor(guide: Channel2, guideMenuSelection: String?): Observable<Channel2> {
        return contentDataStore.getGuide(contentEntityDataMapper.seasonTitle)
            .map { schedule ->
                if (!guideMenuSelection.isNullOrBlank()) {
                    val scheduleKey = schedule?.countryKey?.firstOrNull {
                        it.id == guideMenuSelection
                    }?.scheduleKey
                    val entries = scheduleKey?.let {
                        schedule?.schedule?.get(it)
                    }?.entries

                    // Works in Unix seconds, the unit of each entry's unix field.
                    val now = System.currentTimeMillis() / 1000L
                    // Upcoming entries must start before one day and one second from now.
                    val cutoff = 86401L + now
                    val pastEntries = entries?.filter { it.unix <= now } ?: emptyList()
                    // The current entry is the last one that has started, which holds only while
                    // entries are in ascending unix order. Entries at 100, 200 and 300 with now at
                    // 250 give two started entries, so the current one is at 200 and the listing
                    // starts there.
                    val currentEntry = entries?.getOrNull(pastEntries.size - 1)
                    // With nothing started yet there is no current entry; start from the first one
                    val startIndex = entries?.indexOf(currentEntry)?.coerceAtLeast(0) ?: 0
                    val upcoming = entries
                        ?.subList(startIndex, entries.size)
                        ?.filter { it.unix < cutoff }
                    // Each entry ends where the next one in the trimmed list begins.
                    upcoming?.forEachIndexed { index, episode ->
                        val nextEntry = upcoming.getOrNull(index + 1)
                        // The last listed entry has no known end, so -1 marks it and it is never
                        // shown as live.
                        val endTime = nextEntry?.unix ?: -1L
                        // With entries at 200 and 300 and now at 250, the 200 entry is live
                        // because 250 lies in the range from 200 up to, but not including, 300.
                        val entry = ScheduleEntry(
                            title = episode.title ?: "",
                            subtitle = contentEntityDataMapper.formatSeasonEpisode(
                                episode.seasonNumber ?: "",
                                episode.episodeNumber ?: ""
                            ),
                            live = now >= episode.unix && now < endTime && endTime > 0L,
                            displayedTimeBlock = SimpleDateFormat("h:mm a", Locale.getDefault())
                                .format(episode.unix.toMillis()) ?: ""
                        )
                        // Nothing clears guide.items first, so these entries are added to whatever
                        // the list already holds.
                        guide.items.add(entry)
                    }
                }

                guide
            }
    }

    override fun fetchPlaylist(guide: Channel2): Observable<Channel2> {
        return Observable.empty()
    }

    override fun updatePlaylist(guide: Channel2): Observable<Channel2> {
        return Observable.empty()
    }

    override fun fetchPopularCategories(): Observable<List<Category>> {
        // Brand mode is switched on here; fetchRecentCategories and fetchAllCategories switch it
        // off again.
        isBrandMode = true
        // Grid brands become Categories named after the brand; only the one at index 0, the first
        // brand, is kept, and a null response emits an empty list.
        return contentDataStore.getGridCategories()
            .map { response ->
                response?.brands?.mapIndexed { index, brand ->
                    Category(
                        index = index,
                        contentId = brand.name,
                        cellThumbnail = brand.thumbnail ?: ""
                    )
                }?.filter { it.index == 0 }
                    ?: emptyList()
            }
    }

    override fun fetchTrendingCategories(): Observable<List<Category>> {
        return Observable.empty()
    }

    override fun fetchChannelSeries(category: Category): Observable<Category> {
        // Blocks the calling thread until the token refresh ends. toList turns any number of
        // emissions into exactly one list, so single() returns even if nothing was emitted, while
        // an error from the refresh is thrown here.
        fetchAccessToken()
            .subscribeOn(Schedulers.io())
            .toList()
            .toBlocking()
            .single()
        // Series are requested for the current brand code, and then the mapper fills the given
        // category.
        return contentDataStore.getSeriesByChannel(contentEntityDataMapper.seasonTitle)
            .map { clips ->
                contentEntityDataMapper.fillCategory(clips, category)
            }
    }

    override fun archiveCategory(category: Category): Observable<Category> {
        // Each grid brand becomes a Video with the brand name as contentId and an empty title.
        return contentDataStore.getGridContent()
            .map { response ->
                val mapper = contentEntityDataMapper
                // Reset first for the same reason as in saveCategory.
                category.content = emptyList()
                response?.brands?.forEachIndexed { index, brand ->
                    val video = Video(
                        index = index,
                        contentId = brand.name,
                        title = "",
                        featuredCellThumbnail = mapper.downscaleResolution(brand.thumbnail ?: ""),
                        springboardPoster = mapper.downscaleResolution(brand.thumbnail ?: ""),
                        category = category
                    )
                    category.content = category.content + video
                }
                category
            }
    }

    override fun fetchChannelMovies(category: Category): Observable<Category> {
        // Uses the same blocking token refresh as fetchChannelSeries, here before the movie
        // request.
        fetchAccessToken()
            .subscribeOn(Schedulers.io())
            .toList()
            .toBlocking()
            .single()
        return contentDataStore.getMoviesByChannel(contentEntityDataMapper.seasonTitle)
            .map { clips ->
                contentEntityDataMapper.fillCategory(clips, category)
            }
    }

    override fun searchCategories(query: String): Observable<List<Category>> {
        // Refreshes the token the same way, then searches within the current brand code.
        fetchAccessToken()
            .subscribeOn(Schedulers.io())
            .toList()
            .toBlocking()
            .single()
        return contentDataStore.searchContent(query, contentEntityDataMapper.seasonTitle)
            .map { clips ->
                val mapper = contentEntityDataMapper
                // All results go into one new Category, which is emitted as a one-element list
                // even when nothing matched.
                val category = Category()
                category.content = emptyList()
                clips?.forEachIndexed { index, clip ->
                    if (clip.customFields?.contentType?.lowercase(Locale.getDefault()) == "seriesparent") {
                        // Series parents become Shows; search images come from images.thumbnail
                        // rather than imageUrl, which saveCategory uses.
                        val video = Show(
                            index = index,
                            contentId = "${clip.id}",
                            title = clip.name.orEmpty(),
                            description = clip.description.orEmpty(),
                            formattedDetails = mapper.formatSeasonEpisode(
                                clip.customFields?.seasonNumber ?: "",
                                clip.customFields?.seasonEpisode ?: ""
                            ),
                            featuredCellThumbnail = clip.images?.thumbnail?.src ?: "",
                            category = category,
                            cellThumbnail = mapper.downscaleResolution(clip.images?.thumbnail?.src ?: "")
                        )
                        category.content = category.content + video
                    } else {
                        // Series episodes are titled by series name and other clips by their own
                        // name; the clip name also fills formattedDetails.
                        val video = Video(
                            index = index,
                            contentId = "${clip.id}",
                            title = (if (clip.customFields?.contentType?.lowercase(Locale.getDefault()) == "series") clip.customFields?.seriesName else clip.name) ?: "",
                            description = clip.description.orEmpty(),
                            subtitle = mapper.formatSeasonEpisode(
                                clip.customFields?.seasonNumber ?: "",
                                clip.customFields?.seasonEpisode ?: ""
                            ),
                            featuredCellThumbnail = clip.images?.thumbnail?.src ?: "",
                            cellThumbnail = mapper.downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                            springboardPoster = mapper.downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                            brand = clip.customFields?.channel?.let { mapper.networkCodes[it] } ?: "",
                            formattedDetails = clip.name ?: "",
                            category = category,
                            rating = clip.customFields?.ratings ?: "",
                            cuePoints = mapper.buildEpisodeCuePoints(clip),
                            captionsUrl = mapper.pickVideoUrl(clip.textTracks)
                        )
                        category.content = category.content + video
                    }
                }
                listOf(category)
            }
    }

    override fun fetchVideoDetails(media: Video): Observable<VideoInfo> {
        // A VideoInfo that already has a URL is reused without any request.
        if (media.videoInfo.url != "") {
            return Observable.just(media.videoInfo)
        }
        return contentDataStore.getMediaContent(media.contentId)
            .map { clip ->
                val mapper = contentEntityDataMapper
                // Only series episodes, or clips the mapper counts as movie playlists, get a
                // playable source; a null clip or any other type yields an empty VideoInfo.
                if (clip?.customFields?.contentType?.lowercase(Locale.getDefault()) != "series" &&
                    (clip == null || !mapper.isMoviePlaylist(clip))
                ) {
                    VideoInfo()
                } else {
                    mapper.buildSource(clip)
                }
            }
    }

    override fun archiveContent(content: Video): Observable<Video> {
        return Observable.empty()
    }

    override fun hideCategory(category: Category): Observable<Category> {
        return Observable.empty()
    }

    override fun fetchAllContent(): Observable<List<Video>> {
        return Observable.empty()
    }

    override fun fetchFeatured(): Observable<List<Category>> {
        return contentDataStore.getMainCategories()
            .map { response ->
                contentEntityDataMapper.adBreaks = response
                // With these cleared, guide, channel and search requests use an empty brand code
                // until fetchCategories sets one.
                contentEntityDataMapper.seasonTitle = ""
                contentEntityDataMapper.episodeTitle = ""
                contentEntityDataMapper.currentUrl = ""
                // Index is assigned before blank ids are filtered out, so the result can skip
                // numbers; a title of Featured in any letter case makes the category expandable.
                response?.home?.content?.mapIndexed { index, item ->
                    Category(
                        index = index,
                        contentId = item.id.orEmpty(),
                        title = item.title.orEmpty(),
                        expandable = (item.title?.uppercase(Locale.getDefault()) == "FEATURED")
                    )
                }?.filter { it.contentId.isNotBlank() }
                    ?: emptyList()
            }
    }

    override fun fetchNextContent(): Observable<Video> {
        return Observable.empty()
    }

    override fun fetchLatestCategories(): Observable<List<Category>> {
        return Observable.empty()
    }

    override fun fetchCategories(brandName: String): Observable<List<Category>> {
        return contentDataStore.getMainCategories()
            .map { response ->
                val index = response?.brands?.indexOfFirst { it.name == brandName }?.takeIf { it >= 0 } ?: 0
                // Brand code, color and icon are stored on the mapper for later requests and for
                // fetchSettings.
                contentEntityDataMapper.seasonTitle = response?.brands?.get(index)?.code ?: ""
                // The color is stored with a leading # added.
                contentEntityDataMapper.episodeTitle = "#${response?.brands?.get(index)?.color}"
                contentEntityDataMapper.currentUrl = response?.brands?.get(index)?.icon ?: ""
                response?.brands?.get(index)?.home?.content?.mapIndexed { i, item ->
                    Category(
                        index = i,
                        contentId = item.id.orEmpty(),
                        title = item.title.orEmpty(),
                        expandable = (item.title?.uppercase(Locale.getDefault()) == "FEATURED")
                    )
                }?.filter { it.contentId.isNotBlank() }
                    ?: emptyList()
            }
    }

    override fun fetchVideoInfo(media: Video): Observable<VideoInfo> {
        // Uses the same path as fetchVideoDetails, including its shortcut for a URL already set.
        return fetchVideoDetails(media)
    }

    override fun fetchCuePoints(media: Video): Observable<List<CuePoint>> {
        return Observable.empty()
    }

    override fun markContentWatched(media: Video) {
    }

    override fun fetchContent(content: Video): Observable<Video> {
        // Works the same way as updateContent.
        val resumePosition = contentEntityDataMapper.loadResumePosition(content.contentId)
        content.videoInfo.resumePosition = resumePosition
        return Observable.just(content)
    }

    override fun fetchQueuedContent(): Observable<List<Video>> {
        return Observable.empty()
    }

    override fun fetchRawResponse(): Observable<ResponseBody> {
        return Observable.empty()
    }

    override fun fetchChannels(): Observable<List<Channel>> {
        return Observable.empty()
    }

    override fun fetchRawPayload(): Observable<ResponseBody> {
        return Observable.empty()
    }

    override fun fetchConfigEntries(
        content: Video?,
        options: ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>
    ): Observable<ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>> {
        // The content id is matched against brand names in the response kept by fetchFeatured;
        // before that call, or with no match, no channel is selected.
        val channel = contentEntityDataMapper.adBreaks?.brands?.find { it.name == content?.contentId }
        selectedChannel = channel
        val updatedOptions = ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>()
        // With no selected channel the loop is skipped and an empty list is emitted, which drops
        // every option.
        selectedChannel?.let { brand ->
            val hasMovies = brand.movies
            val hasShows = brand.shows
            // "All Shows" and "Movies" only appear when the channel offers them
            for (entry in options) {
                // For a brand with shows but no movies, options keyed Home, All Shows and Movies
                // become Home and All Shows.
                if (entry.key == "All Shows" && hasShows || entry.key == "Movies" && hasMovies) {
                    updatedOptions.add(entry)
                    continue
                }
                // Every other key passes through unchanged, in its original order.
                if (entry.key != "All Shows" && entry.key != "Movies") {
                    updatedOptions.add(entry)
                }
            }
        }
        return Observable.just(updatedOptions)
    }

    override fun loadMetadata(): Metadata {
        return Metadata().apply {
            // Filled from the selected channel's icon, or null when none is selected.
            language = selectedChannel?.icon
        }
    }

    override fun fetchSettings(): Observable<Map<String, String>> {
        // Each value is whatever fetchCategories last stored on the mapper, or empty after
        // fetchFeatured; channelColor comes from episodeTitle and channelCode from seasonTitle.
        return Observable.just(
            mapOf(
                "channelColor" to contentEntityDataMapper.episodeTitle,
                "channelIcon" to contentEntityDataMapper.currentUrl,
                "channelCode" to contentEntityDataMapper.seasonTitle
            )
        )
    }

    override fun fetchRecentCategories(): Observable<List<Category>> {
        // Leaves brand mode, refreshes the token, and then the mapper groups the brand's series
        // into categories.
        isBrandMode = false
        fetchAccessToken()
            .subscribeOn(Schedulers.io())
            .toList()
            .toBlocking()
            .single()
        return contentDataStore.getSeriesByChannel(contentEntityDataMapper.seasonTitle)
            .map { clips ->
                contentEntityDataMapper.buildCategories(clips)
            }
    }

    override fun fetchAllCategories(): Observable<List<Category>> {
        Observable.empty<List<Category>>()
        // Same as fetchRecentCategories, but for the brand's movies.
        isBrandMode = false
        fetchAccessToken()
            .subscribeOn(Schedulers.io())
            .toList()
            .toBlocking()
            .single()
        return contentDataStore.getMoviesByChannel(contentEntityDataMapper.seasonTitle)
            .map { clips ->
                contentEntityDataMapper.buildCategories(clips)
            }
    }

    override fun clearAll() {
        // A failure to evict the cache is printed and swallowed, so clearAll never throws
        // IOException.
        try {
            contentDataStore.httpCache.evictAll()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the show's episodes in order of season number; clips whose season does not parse sort
     * first, because compareBy places nulls first.
     */
    override fun fetchSeriesItems(series: Show): Observable<List<Episode2>> {
        fetchAccessToken()
            .subscribeOn(Schedulers.io())
            .toList()
            .toBlocking()
            .single()
        return contentDataStore.getSeriesContent(series.title)
            .map { clips ->
                val mapper = contentEntityDataMapper
                // Reset first so that repeated calls rebuild the list.
                series.media = emptyList()
                clips?.sortedWith(compareBy { it.customFields?.seasonNumber?.toIntOrNull() })
                    ?.forEach { clip ->
                        val releaseDate = mapper.parseYear(clip.customFields?.releaseYear ?: "")
                        // Index is the episode number, or -1 when it does not parse. Duration
                        // becomes seconds and msDuration keeps milliseconds, and rating and
                        // releaseDate are kept only for clips the mapper counts as movies.
                        val episode = Episode2(
                            index = clip.customFields?.seasonEpisode?.toIntOrNull() ?: -1,
                            contentId = clip.id ?: "",
                            subtitle = clip.customFields?.seriesName ?: "",
                            title = clip.name ?: "",
                            description = clip.description ?: "",
                            cellThumbnail = mapper.downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                            springboardPoster = mapper.downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                            series = series,
                            videoInfo = VideoInfo(
                                duration = clip.duration?.toSeconds() ?: 0L,
                                msDuration = clip.duration ?: 0L
                            ),
                            rating = clip.customFields?.ratings?.takeIf { mapper.isMovie(clip) } ?: "",
                            director = clip.customFields?.director ?: "",
                            releaseDate = if (mapper.isMovie(clip)) releaseDate else null,
                            brand = clip.customFields?.channel?.let { mapper.networkCodes[it] } ?: "",
                            episodeNumber = clip.customFields?.seasonEpisode ?: "",
                            category = series.category,
                            cuePoints = mapper.buildEpisodeCuePoints(clip),
                            captionsUrl = mapper.pickVideoUrl(clip.textTracks)
                        )
                        series.media = series.media + episode
                    }
                // Emits the rebuilt list, which is also stored on the show.
                series.media
            }
    }

    override fun fetchSeriesSeasons(series: Show): Observable<Map<Int, Season>> {
        fetchAccessToken()
            .subscribeOn(Schedulers.io())
            .toList()
            .toBlocking()
            .single()
        return contentDataStore.getSeriesContent(series.title)
            .map { clips ->
                val mapper = contentEntityDataMapper
                // Keyed by each season's position in ascending season order, not by the season
                // number itself.
                val result = LinkedHashMap<Int, Season>()
                // Season number to its position in order of first appearance
                val seasonMap = LinkedHashMap<Int, Int>()
                // Sorting by season and then episode makes seasonMap assign positions in ascending
                // season order: seasons 3 and 1 give 1 mapped to 0 and 3 mapped to 1.
                val sortedClips = clips?.sortedWith(
                    compareBy(
                        { it.customFields?.seasonNumber?.toIntOrNull() },
                        { it.customFields?.seasonEpisode?.toIntOrNull() }
                    )
                )
                sortedClips?.forEach { clip ->
                    val seasonNumber = clip.customFields?.seasonNumber?.toIntOrNull()
                    if (seasonNumber != null && !seasonMap.containsKey(seasonNumber)) {
                        seasonMap[seasonNumber] = seasonMap.entries.size
                    }
                }
                // Re-sorted by episode number; the sort is stable, so clips with equal episode
                // numbers keep their season order.
                sortedClips?.sortedWith(compareBy { it.customFields?.seasonEpisode?.toIntOrNull() })
                    ?.forEach { clip ->
                        val seasonNumber = clip.customFields?.seasonNumber?.takeIf { it.toIntOrNull() != null } ?: return@forEach
                        val originalSeason = seasonMap.getValue(seasonNumber.toInt())
                        // The first clip of a season creates that Season with an upper-cased title
                        // from the season string resource; seasons written as 02 and 2 share one
                        // Season, labelled by whichever clip came first.
                        val localSeason = result.getOrPut(originalSeason) {
                            val text = mapper.app.resources
                                .getString(
                                    R.string.season_title,
                                    seasonNumber
                                )
                                .uppercase(Locale.getDefault())
                            Season(seasonNumber, originalSeason, seasonNumber.toInt(), text)
                        }
                        val releaseDate = mapper.parseYear(clip.customFields?.releaseYear ?: "")
                        // Episodes here take the season and episode text as title and the clip
                        // name as subtitle, the reverse of fetchSeriesItems.
                        localSeason.episodes.add(
                            Episode2(
                                index = clip.customFields?.seasonEpisode?.toIntOrNull() ?: -1,
                                contentId = clip.id ?: "",
                                subtitle = clip.name ?: "",
                                title = mapper.formatSeasonEpisode(
                                    clip.customFields?.seasonNumber ?: "",
                                    clip.customFields?.seasonEpisode ?: ""
                                ),
                                description = clip.description ?: "",
                                cellThumbnail = mapper.downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                                springboardPoster = mapper.downscaleResolution(clip.images?.thumbnail?.src ?: ""),
                                series = series,
                                videoInfo = VideoInfo(
                                    duration = clip.duration?.toSeconds() ?: 0L,
                                    msDuration = clip.duration ?: 0L
                                ),
                                rating = clip.customFields?.ratings ?: "",
                                releaseYear = clip.customFields?.releaseYear
                                    ?.takeIf { mapper.isMovie(clip) }?.toInt() ?: -1,
                                director = clip.customFields?.director ?: "",
                                releaseDate = if (mapper.isMovie(clip)) releaseDate else null,
                                brand = clip.customFields?.channel?.let { mapper.networkCodes[it] } ?: "",
                                episodeNumber = clip.customFields?.seasonEpisode ?: "",
                                category = series.category,
                                cuePoints = mapper.buildEpisodeCuePoints(clip),
                                captionsUrl = mapper.pickVideoUrl(clip.textTracks)
                            )
                        )
                    }
                // The map is reordered by each Season's seasonNumber field before it is emitted.
                result.toSortedMap(compareBy { result[it]?.seasonNumber })
            }
    }

    override fun observeProviders(): Observable<List<MvpdProvider>> {
        // A provider already stored in the auth session is set on the application, and analytics
        // is flushed as authenticated before that provider is emitted alone.
        val selectedProvider = authManager?.sessionStore?.selectedProvider
        if (selectedProvider != null) {
            application.mvpdProvider = selectedProvider
            Analytics.authTracker.setState(AccessLevel.AUTHENTICATED).flush()

            return Observable.just(listOf(selectedProvider))
        }
        // With no stored provider, or no auth manager, the stream completes without a list.
        return Observable.empty<List<MvpdProvider>>()
    }

    override fun registerListener(country: MvpdCountry?) {
        // Nothing is saved when there is no auth manager or session store; a null country is
        // written as the JSON text null.
        authManager?.sessionStore?.apply {
            AppPreferences.getInstance(context).userCredentialsPrefs
                .edit()
                .putString("country", Gson().toJson(country))
                .apply()
        }
    }
}
