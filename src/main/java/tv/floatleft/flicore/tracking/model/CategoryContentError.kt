package tv.floatleft.flicore.tracking.model

/**
 * Template for category content errors.  The title is static.
 */
enum class CategoryContentError(val path: String) {

    NOT_AVAILABLE("Not Available");

    /**
     * Same title for every constant; only path differs.
     */
    val title: String = "Category Content Error"

}
