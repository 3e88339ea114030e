/*
 * Mutable playback record. Each time value has a separate has flag, and nothing here keeps the two
 * in sync.
 */
package tv.floatleft.flicore.data.domain

class PlaybackState (

    var source: AdSource? = null,
    private val comments: List<Any?> = listOf(),
) {
    var startTime: Long? = null
    var hasStart = false
    var endTime: Long? = null
    var hasEnd = false
    var duration: Long? = null
    var hasDuration = false
    var isPaused = false
}
