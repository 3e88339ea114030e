/*
 * Declares the data-access contract for content, categories, playlists, series and cue points.
 * Most methods return RxJava Observables that emit the fetched or updated domain objects.
 * loadMetadata, applyFilter, clearAll, markContentWatched and registerListener run synchronously
 * instead and return their value directly or nothing.
 */
package tv.floatleft.flicore.data.domain

import okhttp3.ResponseBody
import rx.Observable
import tv.floatleft.flicore.config.FLIConfigModel

/**
 * Interface for the content repository.
 * fetch*: methods are for fetching content in some way
 * update*: methods are for updating content
**/
interface ContentRepository {

    fun updateContent(item: Video): Observable<Video>

    fun updateCategory(category: Category): Observable<Category>

    fun updatePlaylist(item: Channel2): Observable<Channel2>

    fun fetchContent(item: Video): Observable<Video>

    fun fetchNextContent(): Observable<Video>

    fun fetchContentIds(): Observable<List<String>>

    /**
     * Takes a list of string-keyed menu entries and emits a list of the same entry type; item may
     * be null.
     */
    fun fetchConfigEntries(item: Video?, menuItems: ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>):
            Observable<ArrayList<MutableMap.MutableEntry<String, FLIConfigModel.MenuItem>>>

    fun fetchChannels(): Observable<List<Channel>>

    /**
     * An implementation inherits this empty-string default, because Kotlin overrides cannot
     * declare their own default values.
     */
    fun fetchCategories(categoryId: String = ""): Observable<List<Category>>

    fun fetchAllContent(): Observable<List<Video>>

    fun fetchQueuedContent(): Observable<List<Video>>

    fun fetchSeriesItems(item: Show): Observable<List<Episode2>>

    /**
     * Takes the series as a String, not as a Show as fetchSeriesItems and fetchSeriesSeasons do.
     */
    fun fetchSeasonItems(item: String, season: Season): Observable<List<Episode2>>

    fun fetchSeriesSeasons(item: Show): Observable<Map<Int, Season>>

    fun fetchPlaylist(channel: Channel2): Observable<Channel2>

    fun fetchPlaylistFor(channel: Channel2, playlistId: String?): Observable<Channel2>

    /**
     * Both this method and fetchVideoDetails take a Video and emit a VideoInfo.
     */
    fun fetchVideoInfo(item: Video): Observable<VideoInfo>
    fun fetchVideoDetails(item: Video): Observable<VideoInfo>

    fun fetchCuePoints(video: Video): Observable<List<CuePoint>>

    fun saveCategory(category: Category): Observable<Category>

    fun fetchFeatured(): Observable<List<Category>>

    fun fetchLatestCategories(): Observable<List<Category>>

    fun fetchRecentCategories(): Observable<List<Category>>

    fun fetchPopularCategories(): Observable<List<Category>>

    fun fetchTrendingCategories(): Observable<List<Category>>

    fun fetchChannelMovies(category: Category): Observable<Category>

    fun searchCategories(searchQuery: String): Observable<List<Category>>

    fun fetchAllCategories(): Observable<List<Category>>

    fun fetchChannelSeries(category: Category): Observable<Category>

    fun hideCategory(category: Category): Observable<Category>

    fun archiveCategory(category: Category): Observable<Category>

    fun loadCategory(category: Category): Observable<Category>



    fun ping(): Observable<Any>
    /**
     * These emit the unparsed OkHttp ResponseBody, which whoever consumes it must close.
     */
    fun fetchRawPayload(): Observable<ResponseBody>
    fun fetchRawResponse(): Observable<ResponseBody>
    fun fetchSettings(): Observable<Map<String, String>>

    fun loadMetadata(): Metadata

    fun applyFilter(request: PlaybackRequest): PlaybackRequest

    fun archiveContent(item: Video): Observable<Video>

    fun clearAll()

    fun markContentWatched(item: Video)

    fun registerListener(country: MvpdCountry?)
}
