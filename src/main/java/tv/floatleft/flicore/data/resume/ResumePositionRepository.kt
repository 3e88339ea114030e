/*
 * Reads a stored resume position and hands it to a callback, wrapped with its content id.
 */
package tv.floatleft.flicore.data.resume

import tv.floatleft.flicore.data.domain.ResumePosition
import tv.floatleft.flicore.data.resume.source.ResumePositionDataSource

class ResumePositionRepository(val resumePositionDataSource: ResumePositionDataSource){
    fun fetchResumePosition(
        contentId: String,
        callback: (Throwable?, ResumePosition) -> Unit
    ) {
        // The error argument passed to the callback is always null here.
        callback(null, ResumePosition(contentId, resumePositionDataSource.getResumePosition(contentId)))
    }
}
