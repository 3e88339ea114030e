package tv.floatleft.flicore.playback.tracking

import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.event.Tracker
import tv.floatleft.flicore.tracking.model.QuantilePoint
import tv.floatleft.flicore.vast.toMillis
import tv.floatleft.flicore.vast.toSeconds
import kotlin.math.abs

/**
 * Generates, stores and sends [PlaybackEvent]s given various video player events.
 * It is construct with references to a few needed models.
 *
 * Player's are expected to simply pass through events when available like [startSession], [onPositionUpdate] and [trackError]
 * @param tracker the Tracker object that will be used to send events. See the [Tracker]
 */
class PlaybackTracker private constructor (private val tracker: Tracker, private val config: FLIConfigModel.Analytics.Playback) {

    /**
     * Reads playback settings from the global app config once, at construction, so later config
     * changes do not reach this instance.
     */
    constructor(tracker: Tracker) : this(tracker, FLIConfig.AppConfigHolder.instance.analytics.playback)

    var mediaItem: Content? = null

    var videoTitle: String? = null
        private set
    var session: PlaybackSession? = null
    var live = false

    private var category: String? = null;
    private var durationMs: Long = 0; // MS
    private var quantileStartMs: Long = 0;

    private var nextPercentileIndex = 0
    private var nextQuantileIndex = 0

    private var startPosition: Long = 0 // MS
    private var lastPosition: Long = 0 // MS
    private var currentPosition: Long = 0 // MS
    private var maxProgress: Double = .0
    private val percentiles: List<Double> = config.progressPercentiles.orEmpty().map { (it as Number).toDouble() }
    private val quantiles: List<Double> = config.progressQuantiles.orEmpty().map { (it as Number).toDouble() }
    /**
     * Heartbeats compare against total played time, so the configured interval is converted to
     * milliseconds here.
     */
    private val sampleIntervalMs = config.heartbeatInterval.toMillis()
    private var nextIntervalMs = sampleIntervalMs
    /**
     * Last entry is the open segment; a seek starts a new one, and the sum is time played.
     */
    private var segmentDurations = arrayListOf<Long>(0)

    fun resetPosition(position: Long) {
        this.startPosition = position
        this.lastPosition = position
        // With durationMs of 0 this is NaN at position 0, which leaves both indexes at 0.
        val ratio = this.startPosition.toDouble() / this.durationMs.toDouble()
        // Skips thresholds already passed; e.g. [0.25, 0.5, 0.75] at ratio 0.3 gives index 1, so
        // 0.5 fires next.
        this.nextPercentileIndex = percentiles.indexOfLast { it < ratio } + 1
        this.nextQuantileIndex = quantiles.indexOfLast { it < ratio } + 1
    }

    private fun totalTimePlayed(): Long {
        return segmentDurations.sum()
    }

    /**
     * This function needs to be called each time a video is started.  The parameters determine
     * the different use cases when video timing varies.
     *
     * @param videoTitle the title of the video
     * @param category the category name
     * @param durationMs duration of the video in milliseconds
     */
    fun startSession(videoTitle: String, category: String, durationMs: Long) {
        this.videoTitle = videoTitle
        this.category = category
        this.durationMs = durationMs
        this.nextPercentileIndex = 0
        this.nextQuantileIndex = 0
        this.quantileStartMs = 0
        this.nextIntervalMs = sampleIntervalMs
        this.lastPosition = 0
        this.currentPosition = 0
        // Runs after durationMs is set so the ratio uses the new video; at position 0 both indexes
        // fall back to 0.
        this.resetPosition(0)
        this.maxProgress = .0;
        this.segmentDurations = arrayListOf(0)
    }

    /**
     * This function needs to be called whenever a video player position has been updated.  The
     * position is important for calculating times and percentiles and quantiles.  It is
     * recommended for now that this be in milliseconds.
     *
     * @param position position param is the new position of the video
     */
    fun onPositionUpdate(position: Long) {
        // lastPosition moves only on seek or reset, so this is the distance from the segment
        // start, and rewinding still counts as played.
        val segmentDuration = abs(position - lastPosition)
        currentPosition = position
        "Video '$videoTitle' position update: $currentPosition"
        segmentDurations[segmentDurations.lastIndex] = segmentDuration;
        "TOTAL TIME PLAYED = ${totalTimePlayed()}ms $segmentDurations"
        val progress = position.toDouble() / durationMs.toDouble()
        // maxProgress only grows, so seeking back never fires a threshold twice.
        if (progress > maxProgress) {
            maxProgress = progress;
        }
        // Heartbeat at each sample interval
        if (totalTimePlayed() >= nextIntervalMs) {
            tracker.track(buildEvent( PlaybackEvent.PlaybackType.OneMinuteHeartbeat))
            nextIntervalMs += sampleIntervalMs
        }
        // Progress Percentiles
        percentiles.getOrNull(nextPercentileIndex)?.let { percentile ->
            val difference = abs(maxProgress - percentile)
            // Fires up to 0.01 early, e.g. 0.5 at 0.49. Only one percentile is sent per update.
            if (maxProgress >= percentile || difference <= 0.01) {
                "Tracking percentile reached: %.2f%%".format(percentile * 100)
                trackPercentile(percentile)
                nextPercentileIndex++
            }
        }
        // Quantile Intervals
        val googleAnalyticsId = FLIConfig.AppConfigHolder.instance.analytics.providers.google.key
        // Quantile events are sent only when a Google Analytics key is configured.
        if (googleAnalyticsId != null) {
            // mediaItem must be a non-null MediaItem by now, or this cast throws.
            val videoLength = (mediaItem as MediaItem).videoInfo.duration
            // This local list replaces the configured quantiles, and nextQuantileIndex indexes
            // into it.
            val quantiles = QuantilePoint.quantilesFor(videoLength.toDouble())
            quantiles.toString()
            quantiles.getOrNull(nextQuantileIndex)?.let { quantile ->
                if (maxProgress >= quantile) {
                    "Tracking quantile reached: %.2f%%".format(quantile * 100)
                    // quantileStartMs holds seconds, so this is seconds played since the previous
                    // quantile.
                    val timeInQuantile = totalTimePlayed().toSeconds() - quantileStartMs
                    tracker.track(buildEvent(PlaybackEvent.PlaybackType.Quantile(quantiles.size, QuantilePoint.slotIndex(quantile), timeInQuantile)))
                    nextQuantileIndex++
                    quantileStartMs = totalTimePlayed().toSeconds()
                }
            }
        }
        // A Position event follows every update, after any heartbeat, percentile or quantile
        // events.
        tracker.track(buildEvent(type = PlaybackEvent.PlaybackType.Position))
    }

    fun sendAction(type: PlaybackEvent.PlaybackType, position: Long? = null) {
        val positionToSend: Long = position ?: currentPosition
        when (type) {
            PlaybackEvent.PlaybackType.Seek -> {
                // Opens a new segment only if the current one has played time, so repeated seeks
                // add no empty entries.
                if (segmentDurations.last().toDouble() > 0) {
                    segmentDurations.add(0)
                }
                if (position != null) {
                    lastPosition = position
                    currentPosition = position;
                } else {
                    // Error is not an Exception, so catch (e: Exception) will not stop it. No
                    // event is tracked.
                    throw Error("Seek position required.")
                }
            }
            PlaybackEvent.PlaybackType.Finish -> {
                if (nextPercentileIndex < percentiles.size) {
                    // Sends every percentile not yet reached. nextPercentileIndex is left
                    // unchanged.
                    percentiles.takeLast(percentiles.size - nextPercentileIndex).forEach { percentile ->
                        "Tracking percentile reached: %.2f%%".format(percentile * 100)
                        trackPercentile(percentile)
                    }
                }
            }
            // else no action
            else -> {}
        }
        // Uses the given position when present, otherwise the last reported one.
        val event = buildEventAt(type, positionToSend);
        "TRACKING PLAYBACK ACTION ${event.type}"
        tracker.track(event)
    }

    fun trackError(err: String) {
        tracker.track(buildEvent(PlaybackEvent.PlaybackType.ErrorType(err)))
    }

    private fun trackPercentile(percent: Double) {
        tracker.track(buildEvent(type = PlaybackEvent.PlaybackType.Progress(percent)))
    }

    private fun buildEvent(type: PlaybackEvent.PlaybackType): PlaybackEvent = buildEventAt(type, currentPosition)

    /**
     * Null title, category or session become empty strings, so events never carry nulls for them.
     */
    private fun buildEventAt(type: PlaybackEvent.PlaybackType, position: Long): PlaybackEvent {
        val event = PlaybackEvent(
            type = type,
            category = category ?: "",
            videoTitle = videoTitle ?: "",
            authState = Analytics.authTracker.state,
            captions = null,
            videoPositionMs = position,
            totalTimePlayedMs = totalTimePlayed(),
            embedID = session?.sessionId ?: ""
        )
        event.adInfo = mediaItem
        // Set to total played time passed through toSeconds.
        event.adInfo?.durationMillis = totalTimePlayed().toSeconds()
        return event
    }

    companion object

}
