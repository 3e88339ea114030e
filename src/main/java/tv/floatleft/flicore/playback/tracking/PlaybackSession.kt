package tv.floatleft.flicore.playback.tracking

import java.util.UUID

/**
 * A reference object which uniquely identifies a playback session.
 */
class PlaybackSession {
    var sessionId: String = ""
    /**
     * A new random UUID for every instance, so each playback gets its own id.
     */
    init {
        sessionId =  UUID.randomUUID().toString()
    }
}
