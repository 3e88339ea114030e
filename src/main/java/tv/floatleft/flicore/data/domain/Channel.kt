package tv.floatleft.flicore.data.domain

/**
 * Private constructor. owner holds the AdSource given at construction and cannot be reassigned.
 */
class Channel private constructor(channelOwner: AdSource = AdSource(), title: String = "",
        cellThumbnail: String = ""): Video(index = -1, title = title,
        cellThumbnail = cellThumbnail) {
    val owner = channelOwner
}
