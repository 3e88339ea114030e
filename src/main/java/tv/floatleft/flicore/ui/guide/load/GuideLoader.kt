/*
 * Contract for loading a channel's guide asynchronously, reporting (error, channel) to a callback
 * and returning a cancellable Subscription.
 */
package tv.floatleft.flicore.ui.guide.load

import rx.Subscription
import tv.floatleft.flicore.data.domain.Channel

interface GuideLoader {
  fun loadGuide(guide: Channel, callback: (Throwable?, Channel?) -> Unit): Subscription
  fun loadLiveGuide(guide: Channel, callback: (Throwable?, Channel?) -> Unit): Subscription
}
