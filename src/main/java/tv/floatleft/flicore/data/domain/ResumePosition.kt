/*
 * Stores a content's playback position; timestamp defaults to construction time in milliseconds
 * and, as a constructor property, takes part in data-class equality.
 */
package tv.floatleft.flicore.data.domain

import org.joda.time.DateTime

data class ResumePosition(val contentId: String, val position: Long, private val timestamp: Long? = DateTime.now().millis) {
    override fun toString(): String {
        return "ResumePosition(contentId=$contentId, position=$position, timestamp=$timestamp)"
    }
}
