/*
 * Callbacks for an MVPD sign-in: success with a nullable country, error with a nullable provider,
 * and completion.
 */
package tv.floatleft.flicore.ui.mvpd

import tv.floatleft.flicore.data.domain.MvpdCountry
import tv.floatleft.flicore.data.domain.MvpdProvider

/**
 * Listener for MVPD login events
 */

interface MvpdLoginListener {

    fun onSuccess(mvpdCountry: MvpdCountry?)
    fun onError(mvpdProvider: MvpdProvider?)
    fun onFinished()
}
