/*
 * Sends an AppEvent of the given type tagged with the build number from the app config singleton,
 * and returns itself so calls can be chained.
 */
package tv.floatleft.flicore.playback.tracking

import tv.floatleft.flicore.event.AppEvent
import tv.floatleft.flicore.event.Tracker
import tv.floatleft.flicore.config.FLIConfig

class TypeEventTracker(
        private val tracker: Tracker
) {
    fun track(type: AppEvent.AppEventType): TypeEventTracker {
        tracker.track(AppEvent(type, FLIConfig.AppConfigHolder.getInstance().model.buildNumber))
        return this
    }

    companion object DEFAULT
}
