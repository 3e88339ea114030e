package tv.floatleft.flicore.data.domain

/**
 * The "view all" cell of a category row; selecting it opens the whole category.
 */
class ViewAll(val category: Category = Category()) : Content(contentId = category.contentId, title = category.title)
