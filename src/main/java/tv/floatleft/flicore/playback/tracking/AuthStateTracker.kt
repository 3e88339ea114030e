/*
 * Records changes in access level and turns them into AuthEvents when flushed. setState stores the
 * new level and, when it differs from the previous one, queues a logged-in or logged-out change.
 * flush sends exactly one event and clears the queue. The first flush always sends a login event
 * marked as first, whatever is queued.
 */
package tv.floatleft.flicore.playback.tracking

import tv.floatleft.flicore.event.AuthEvent
import tv.floatleft.flicore.event.Tracker
import tv.floatleft.flicore.tracking.model.AccessLevel

class AuthStateTracker(
        private val tracker: Tracker) {
    var state: AccessLevel = AccessLevel.UNAUTHENTICATED
    private var previousState: AccessLevel? = null
    var firstEvent = true

    private var pendingChange: LoginEvent? = null

    enum class LoginEvent {
        LOGGED_IN, LOGGED_OUT;

        companion object
    }

    fun setState(state: AccessLevel): AuthStateTracker {
        this.previousState = this.state
        this.state = state

        // Compare previous state to new state
        if (this.previousState != null && this.previousState != this.state) {
            // AUTHENTICATED and UNAUTHORIZED both count as logged in, and any other level counts
            // as logged out. For example, UNAUTHENTICATED followed by AUTHENTICATED queues
            // LOGGED_IN.
            pendingChange = when (state) {
                AccessLevel.AUTHENTICATED, AccessLevel.UNAUTHORIZED -> LoginEvent.LOGGED_IN
                else -> LoginEvent.LOGGED_OUT
            }
        }
        else {
            // Setting the same level again drops any change that is still queued, even one that
            // was never flushed.
            pendingChange = null
        }

        return this
    }

    fun flush(): AuthStateTracker {
        if (firstEvent) {
            tracker.track(createEvent())
        }
        else {
            // After the first flush, only a queued logout sends a Logout event. A queued login, or
            // no change at all, sends a non-first Login event.
            pendingChange?.let { change ->
                when (change) {
                    LoginEvent.LOGGED_IN -> tracker.track(createEvent())
                    LoginEvent.LOGGED_OUT -> tracker.track(
                            AuthEvent(AuthEvent.AuthEventType.Logout, state)
                    )
                    else -> tracker.track(createEvent())
                }
            } ?: tracker.track(createEvent())
        }
        // Clearing both values after every flush means that repeated flushes with no new change
        // each send a non-first Login event.
        pendingChange = null
        firstEvent = false
        return this
    }

    /**
     * This reads firstEvent, so it yields Login(true) only before flush clears that flag.
     */
    private fun createEvent(): AuthEvent {
        return AuthEvent(
                AuthEvent.AuthEventType.Login(firstEvent),
                state
        )
    }

    companion object DEFAULT
}
