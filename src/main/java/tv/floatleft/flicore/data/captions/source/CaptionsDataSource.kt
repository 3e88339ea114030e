/*
 * Contract for storing and reading whether captions are switched on.
 */
package tv.floatleft.flicore.data.captions.source

interface CaptionsDataSource {
    fun setCaptionsEnabled(enabled: Boolean)
    fun isCaptionsEnabled(): Boolean
}
