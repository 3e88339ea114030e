package tv.floatleft.flicore.tracking.model

/**
 * Template for series page errors.
 */
enum class SeriesError(val path: String) {

    SERIES_SEASONS_NOT_AVAILABLE("Series Seasons Not Available");

    /**
     * Same title for every constant; only path differs.
     */
    val title = "Series Error"

}
