/*
 * Reports errors as page views with no content attached. The error type's title becomes the page
 * title, and the page path is built under /Errors/ from the type's title and path. Series errors
 * add the series title and ID as a further path segment.
 */
package tv.floatleft.flicore.playback.tracking

import tv.floatleft.flicore.event.Tracker
import tv.floatleft.flicore.tracking.model.ErrorTemplate
import tv.floatleft.flicore.tracking.model.HierarchyError
import tv.floatleft.flicore.tracking.model.SeriesError
import tv.floatleft.flicore.tracking.model.trackPageView

class ErrorTracker(
        val tracker: Tracker
) {
    fun trackError(type: HierarchyError) {
        val template = ErrorTemplate(type.title, "/Errors/${type.title}/${type.path}")
        tracker.trackPageView(template.title, template.path, null)
    }

    fun trackError(type: SeriesError, seriesTitle: String, seriesId: String) {
        val template = ErrorTemplate(type.title, "/Errors/${type.title}/${type.path}")
        // For title T, path P, series title S and ID 7, the page path becomes /Errors/T/P/S - 7.
        tracker.trackPageView(
                template.title,
                "${template.path}/$seriesTitle - $seriesId",
                null)
    }

    companion object DEFAULT
}
