/*
 * Describes a show as a Category subtype that may hold numbered seasons or a flat list of media.
 * Its display fields are passed up to Category, while its own category field is kept apart. The
 * helpers below decide which shape the show has.
 */
package tv.floatleft.flicore.data.domain

class Show(
        index: Int = -1,
        contentId: String = "",
        title: String = "",
        description: String = "",
        formattedDetails: String = "",
        contentCreator: String = "",
        cellThumbnail: String = "",
        featuredCellThumbnail: String = "",
        springboardPoster: String = "",
        springboardBackground: String = "",
        additionalDetails: String = "",
        brand: String = "",
        val category: Category = Category(),
        val subtitle: String = "",
        private val tagline: String? = "",
        var seasons: Map<Int, Season> = mapOf(),
        var media: List<Episode2> = emptyList(),
        private var deepLinkId: String = ""
) : Category(
        index,
        contentId,
        title = title,
        description = description,
        formattedDetails = formattedDetails,
        additionalDetails = additionalDetails,
        brand = brand,
        contentCreator = contentCreator,
        cellThumbnail = cellThumbnail,
        featuredCellThumbnail = featuredCellThumbnail,
        springboardPoster = springboardPoster,
        springboardBackground = springboardBackground
) {

    var releaseYear: Int? = null
    var seasonIndex = 0
    private val addedAt: Long = 0

    val logo: String? = null
    val banner: String? = null
    var poster: PlaybackRequest? = null

    var featuredEpisode: Video? = null

    val durationMs: Long = 0

    /**
     * Returns null for any index outside 0 until seasons.size; otherwise it looks up the index as
     * a map key, which can still give null if no season has that key.
     */
    fun getSeason(seasonIndex: Int) = if (seasonIndex < 0 || seasonIndex >= seasons.size)
        null else seasons[seasonIndex]

    fun hasSeasons() = seasons.isNotEmpty()

    /**
     * True only when there are media and no seasons; when both are empty it is false.
     */
    fun hasOnlyMedia() = media.isNotEmpty() && seasons.isEmpty()
}
