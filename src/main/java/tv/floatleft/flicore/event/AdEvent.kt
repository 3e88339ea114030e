package tv.floatleft.flicore.event

import tv.floatleft.flicore.ads.AdManager
import tv.floatleft.flicore.tracking.model.AccessLevel

/**
 * Advertisement tracking infrastructure
 */
data class AdEvent(
    val adType: AdManager.AdType,
    val type: AdStep,
    val adId: String,
    private val adNumber: Int,
    val authState: AccessLevel,
    val videoTitle: String,
    override val videoPositionMs: Long,
    override val totalTimePlayedMs: Long = 0,
    private val embedID: String
) : BaseEvent(), TimedEvent {

    override fun getEventName(): String {
        // Inserts a space before each capital, then trims the leading one: PodStart becomes "Pod
        // Start", ViewableImpression becomes "Viewable Impression".
        return type.name.fold("") { acc, c ->
            val next = if (c.isUpperCase()) {
                " "
            } else ""
            acc + next + c
        }.trim()
    }

    /**
     * Renaming a constant changes the reported event name.
     */
    enum class AdStep {
        Load, Present, Start, Complete, Request, PodStart, PodComplete, ViewableImpression, Skip, Tap, Error
    }
}
