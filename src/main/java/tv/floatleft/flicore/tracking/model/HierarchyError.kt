package tv.floatleft.flicore.tracking.model

/**
 * Template for content service errors.
 */
enum class HierarchyError (val path: String) {

    CATEGORY_HIERARCHY("Category Hierarchy");

    /**
     * Same title for every constant; only path differs.
     */
    val title: String = "Content Service Error"

}
