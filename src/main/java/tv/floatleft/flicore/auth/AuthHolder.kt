package tv.floatleft.flicore.auth

import tv.floatleft.flicore.data.domain.MvpdProvider

/**
 * Holds the [MvpdProvider] selected by the user in the auth flow
 */
object AuthHolder {
    /**
     * Global mutable state shared by the auth flow; both stay null until set.
     */
    var selectedProvider: MvpdProvider? = null
    var selectedProviderName: String? = null
}
