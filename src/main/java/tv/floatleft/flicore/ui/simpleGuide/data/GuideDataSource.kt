/*
 * Contract for loading menu options, a guide's playlist and other settings, each reported via an
 * error-or-result callback and returning a Subscription.
 */
package tv.floatleft.flicore.ui.simpleGuide.data

import rx.Subscription
import tv.floatleft.flicore.data.domain.Channel2

interface GuideDataSource
{
    fun loadMenuOptions(callback: (Throwable?, List<String>?) -> Unit): Subscription
    fun loadGuide(guide: Channel2, itemId: String?, callback: (Throwable?, Channel2?) -> Unit): Subscription
    fun loadOtherOptions(callback: (Throwable?, Map<String, String>?) -> Unit): Subscription
}
