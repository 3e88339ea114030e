package tv.floatleft.flicore.data.domain

import tv.floatleft.flicore.data.DataPlaceholder

/**
 * Guide / tube channel (Channel2, Guide and GuideQuery are this class under other names). Only
 * the no-argument constructor is public, so each channel starts empty, with isNew set and no
 * schedule. owner holds the AdSource given at construction and cannot be reassigned.
 */
class Channel private constructor(contentId: String, title: String, description: String, formattedDetails: String, category: Category, cellThumbnail: String, featuredCellThumbnail: String, springboardPoster: String, thirdParty: DataPlaceholder, videoInfo: VideoInfo, var items: MutableList<ScheduleEntry>, channelOwner: AdSource = AdSource()) : Video(contentId = contentId, title = title, description = description, formattedDetails = formattedDetails, cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster, thirdParty = thirdParty, videoInfo = videoInfo, category = category, isNew = true) {

    constructor() : this("", "", "", "", Category(), "", "", "", DataPlaceholder(), VideoInfo(), ArrayList())

    val owner = channelOwner

    var currentIndex = 0
    /**
     * 30 × 60,000 ms = 1,800,000 ms, which is thirty minutes.
     */
    var duration = 30 * 60000L

    /**
     * True only when there is no stream URL and no schedule entries.
     */
    fun hasNoContent(): Boolean {
        return videoInfo.url.isNullOrEmpty() && items.isEmpty()
    }
}

/**
 * The channel owner, or the source a playback state came from.
 */
class AdSource(var id: String = "", var name: String = "")
