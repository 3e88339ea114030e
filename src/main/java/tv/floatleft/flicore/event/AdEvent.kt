/*
 * Describes one step of an ad's playback as an event, with ad identity, access level and video
 * timing, and derives its event name from that step.
 */
package tv.floatleft.flicore.event

import tv.floatleft.flicore.tracking.model.AccessLevel

/**
 * Advertisement tracking infrastructure
 */
data class AdEvent(
    val adType: AdType,
    val type: AdStep,
    val adId: String,
    private val adNumber: Int,
    val authState: AccessLevel,
    val videoTitle: String,
    override val videoPositionMs: Long,
    override val totalTimePlayedMs: Long = 0,
    private val embedID: String
) : BaseEvent(), TimedEvent {

    override val eventName: String get() {
        // Puts a space before each capital letter of the step name and trims the leading one, so
        // PodStart becomes " Pod Start" and then "Pod Start".
        return type.name.fold("") { acc, c ->
            val next = if (c.isUpperCase()) {
                " "
            } else ""
            acc + next + c
        }.trim()
    }

    /** Where the ad plays: before the content or inside it. */
    enum class AdType {
        Preroll,
        Midroll
    }

    enum class AdStep {
        Load, Present, Start, Complete, Request, PodStart, PodComplete, ViewableImpression, Skip, Tap, Error
    }
}
