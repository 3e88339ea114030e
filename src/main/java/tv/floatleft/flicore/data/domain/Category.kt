/*
 * Models a category as a Content subtype that adds a list of child content, a parent link and
 * display flags. Most base fields pass straight to the Content constructor, while type, expandable
 * and content belong to Category. indexOfContent looks up an item's position in the child list.
 */
package tv.floatleft.flicore.data.domain

open class Category @JvmOverloads constructor(index: Int = -1,
                   contentId: String = "",
                   title: String = "",
                   description: String = "",
                   formattedDetails: String = "",
                   additionalDetails: String = "",
                   brand: String = "",
                   contentCreator: String = "",
                   cellThumbnail: String = "",
                   featuredCellThumbnail: String = "",
                   springboardPoster: String = "",
                   springboardBackground: String = "",
                   graphQuery: String = "",
                   private var type: String = "",
                   var expandable: Boolean = false,
                   var content: List<Content> = emptyList()) :
    Content(index = index, contentId = contentId, title = title, description = description,
          formattedDetails = formattedDetails, additionalDetails = additionalDetails, brand = brand,
          contentCreator = contentCreator, cellThumbnail = cellThumbnail,
          featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster,
          springboardBackground = springboardBackground, graphQuery = graphQuery) {
        var sortable = false
        var parent: Category? = null
        private var loaded = false
        var visible = false
        var locked = false
        var showAsSeries = false
        var hasSeries = false
        var isFavorites = false

        /**
         * Returns the index of baseContent in content using equals(), or -1 if it is absent; the
         * catch turns any exception from indexOf into null, so callers must handle both -1 and
         * null.
         */
        fun indexOfContent(baseContent: Content) : Int? {
            var result: Int?
            try {
                result = this.content.indexOf(baseContent)
            } catch (e: Exception) {
                result = null
            }
            return result
        }
}
