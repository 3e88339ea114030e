package tv.floatleft.flicore.tracking.model

import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.event.ScreenViewEvent
import tv.floatleft.flicore.event.Tracker

/**
 * Sends a screen view event for the given page, with the optional content attached.
 */
fun Tracker.trackPageView(pageTitle: String, pagePath: String, content: Content?) {
    val event = ScreenViewEvent(pageTitle = pageTitle, pagePath = pagePath)
    // Content may be null, giving a screen view with no content attached.
    event.adInfo = content
    this.track(event)
}
