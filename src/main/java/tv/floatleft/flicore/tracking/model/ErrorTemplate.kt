package tv.floatleft.flicore.tracking.model

/**
 * Data class for all generic error templates.
 */
data class ErrorTemplate(val title: String, val path: String)
