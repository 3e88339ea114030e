/*
 * Fetches video info and cue points for a Video on the IO scheduler and hands the result to a
 * callback on the Android main thread, and picks the video that follows the current one.
 * loadVideoInfo and loadContentInfo both chain an info request into loadTracksWithInfo, which
 * stores the info on the media and then attaches cue points; loadContentInfo first goes through
 * the auth service's observed state. currentMedia is the shared state written by setCurrentMedia
 * and read by getNextMedia. The auto-play setting is kept as the captions-enabled preference, and
 * saving a resume position also marks the content watched.
 */
package tv.floatleft.flicore.ui.video.playback

import android.content.Context
import android.preference.PreferenceManager
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.auth.AuthService
import tv.floatleft.flicore.data.domain.ContentRepository
import tv.floatleft.flicore.data.domain.CuePoint
import tv.floatleft.flicore.data.domain.Episode
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.VideoInfo
import tv.floatleft.flicore.data.captions.CaptionsRepository
import tv.floatleft.flicore.data.captions.source.CaptionsPreferencesDataSource
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.playback.PlaybackController

open class VideoPlaybackPresenter(context: Context, private val authService: AuthService?,
                                  resumePositionRepository: ResumePositionRepository?,
                                  private val contentRepository: ContentRepository?,
                                  private var currentMedia: Video?) :
        PlaybackController(resumePositionRepository), PlaybackContract {

    /**
     * Built on first use, so the default shared preferences are opened only when the auto-play
     * setting is first read or written.
     */
    private val captionsRepository by lazy {
        CaptionsRepository(CaptionsPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(context)))
    }

    final override fun setCurrentMedia(media: Video?) {
        this.currentMedia = media
    }

    /**
     * With no contentRepository, the chain yields null, nothing is subscribed and the callback is
     * never called.
     */
    final override fun loadVideoInfo(media: Video, callback: (Throwable?, VideoInfo?) -> Unit): Subscription? {
        return contentRepository?.fetchVideoInfo(media)
                ?.flatMap { loadTracksWithInfo(it, media) }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<VideoInfo> {
                    // Rx stops the stream after onError without calling onCompleted, so the
                    // callback fires once, with the error and no info.
                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        callback(e, null)
                    }

                    override fun onNext(videoInfo: VideoInfo) {
                        media.videoInfo = videoInfo
                    }

                    // Reports what the media holds after the last onNext; loadTracksWithInfo has
                    // already stored a non-null info there.
                    override fun onCompleted() {
                        callback(null, media.videoInfo)
                    }

                })
    }

    /**
     * Works like loadVideoInfo, but uses fetchVideoDetails and does not fetch cue points.
     */
    final override fun refreshVideoInfo(media: Video, callback: (Throwable?, VideoInfo?) -> Unit): Subscription? {
        return contentRepository?.fetchVideoDetails(media)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<VideoInfo> {
                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        callback(e, null)
                    }

                    override fun onNext(videoInfo: VideoInfo) {
                        media.videoInfo = videoInfo
                    }

                    override fun onCompleted() {
                        callback(null, media.videoInfo)
                    }

                })
    }

    final override fun loadContentInfo(content: Video, callback: (Throwable?, VideoInfo?) -> Unit): Subscription? {
        // Seeded with the info the content already holds, so if the stream completes without
        // emitting, that existing info is reported.
        var videoInfo: VideoInfo? = content.videoInfo

        // A null authService gives a null return and no callback. When the auth state emits null,
        // info is requested for the original content instead.
        return authService?.observeAuthState(content)
                ?.flatMap { requestVideoInfo(it ?: content) }
                ?.flatMap { loadTracksWithInfo(it, content) }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<VideoInfo?> {
                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        callback(e, null)
                    }

                    // Only the last emitted info is kept and later reported.
                    override fun onNext(o: VideoInfo?) {
                        videoInfo = o
                    }

                    override fun onCompleted() {
                        callback(null, videoInfo)
                    }
                })
    }

    final override fun prepareStream(content: Video, callback: (Throwable?, VideoInfo?) -> Unit): Subscription? {
        // Nothing to fetch: the stream plays from the info the content already holds.
        callback(null, content.videoInfo)
        return null
    }

    final override fun getNextMedia(callback: (Throwable?, Video?) -> Unit) {
        val currentMedia = currentMedia
        // Example: current media at position 2 of its category gives nextIndex 3. If it is absent
        // from the list, indexOf gives -1, so nextIndex 0 selects the first item; with no category
        // or content, the lookup below gives null.
        val rawIndex = currentMedia?.category?.content?.indexOf(currentMedia) ?: -1
        val nextIndex = rawIndex + 1

        // Episodes of a non-playable series are looked up by index within their season
        val nextMediaItem = if (currentMedia is Episode) {
            // Otherwise the next episode is taken by position index + 1 in the series' media list.
            if (!currentMedia.series.hasOnlyMedia()) {
                currentMedia.season?.episodes?.firstOrNull { it.index == currentMedia.index + 1 }
            } else {
                currentMedia.series.media.getOrNull(currentMedia.index + 1)
            }
        } else {
            currentMedia?.category?.content?.getOrNull(nextIndex)
        } as? Video

        if (nextMediaItem != null) {
            callback.invoke(null, nextMediaItem)
        } else {
            callback.invoke(Error("Next video not available"), null)
        }
    }

    private fun loadTracksWithInfo(infoIn: VideoInfo?, media: Video): Observable<VideoInfo>? {
        // A missing info is replaced with an empty VideoInfo and stored on the media before cue
        // points are fetched, so applyTracks can return it.
        val infoOut = infoIn ?: VideoInfo()
        media.videoInfo = infoOut

        return contentRepository?.fetchCuePoints(media)?.map { tracksIn -> applyTracks(tracksIn, media) }
    }

    private fun requestVideoInfo(media: Video): Observable<VideoInfo>? {
        return contentRepository?.fetchVideoInfo(media)
    }

    private fun applyTracks(tracksIn: List<CuePoint>?, media: Video): VideoInfo {
        // A null cue point list is stored as empty.
        media.cuePoints = tracksIn ?: emptyList()
        return media.videoInfo
    }

    final override fun setAutoPlay(autoPlay: Boolean, callback: (Throwable?, Boolean?) -> Unit) {
        captionsRepository.dataSource.setCaptionsEnabled(autoPlay)
        // The callback gets no value, not the new setting.
        callback.invoke(null, null)
    }

    final override fun getAutoPlay(callback: (Throwable?, Boolean?) -> Unit) {
        callback.invoke(null, captionsRepository.dataSource.isCaptionsEnabled())
    }

    final override fun saveResumePosition(content: Video, position: Long, callback: ((Throwable?, Long?) -> Unit)?) {
        super.saveResumePosition(content, position, callback)
        // Marking as watched is not tied to the save's callback, and its own result is not
        // observed.
        contentRepository?.markContentWatched(content)
    }
}
