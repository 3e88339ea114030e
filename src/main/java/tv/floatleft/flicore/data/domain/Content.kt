/*
 * Base model that Category extends. Every field is a mutable constructor property with a default,
 * so an instance can be created empty and filled in later. springboardBackground and enabled are
 * internal, so only code in the same module can see them. isFavorite is declared outside the
 * constructor, so it always starts false.
 */
package tv.floatleft.flicore.data.domain

import java.util.Date

open class Content constructor (var index: Int = -1,
                var contentId: String = "",
                var title: String = "",
                var description: String = "",
                var formattedDetails: String = "",
                var cellThumbnail: String = "",
                var featuredCellThumbnail: String = "",
                var springboardPoster: String = "",
                internal var springboardBackground: String = "",
                var premium: Boolean = false,
                var releaseDate: Date? = null,
                var contentCreator: String = "",
                var originScreen: String = "",
                var durationMillis: Long? = null,
                var rank: Int? = 1,
                var featured: Boolean = false,
                var brand: String? = "",
                var graphQuery: String? = null,
                var streamUrl: String? = null,
                var additionalDetails: String? = "",
                internal var enabled: Boolean? = null,
                var viewable: Boolean = false,
                var updateAvailable: Boolean? = null) {
    var isFavorite: Boolean = false
}
