/*
 * Records a login or logout together with the resulting access level, and takes the event name
 * from the type, so each subtype decides its own label.
 */
package tv.floatleft.flicore.event

import tv.floatleft.flicore.tracking.model.AccessLevel

/**
 * Log a login or logout event
 * [authState] - Track this new state
 */
data class AuthEvent(val type: AuthEventType, val authState: AccessLevel) : BaseEvent() {

    override val eventName: String get() {
        return type.getName()
    }

    sealed class AuthEventType {

        /**
         * Subtypes override this; the base version returns an empty string.
         */
        open fun getName(): String {
            return ""
        }

        class Login(val success: Boolean) : AuthEventType() {
            override fun getName(): String {
                return "Login"
            }
        }

        object Logout : AuthEventType() {
            override fun getName(): String {
                return "Logout"
            }
        }
    }
}
