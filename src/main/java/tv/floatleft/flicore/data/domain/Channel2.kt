package tv.floatleft.flicore.data.domain

import tv.floatleft.flicore.data.DataPlaceholder

/**
 * Only the no-argument constructor is public, so each channel starts empty, with isNew set and no
 * schedule.
 */
class Channel2 private constructor(id: String, title: String, description: String, formattedDetails: String, category: Category, cellThumbnail: String, featuredCellThumbnail: String, springboardPoster: String, thirdParty: DataPlaceholder, videoInfo: VideoInfo, var content: List<ScheduleEntry>) : Video(id = id, title = title, description = description, formattedDetails = formattedDetails, cellThumbnail = cellThumbnail, featuredCellThumbnail = featuredCellThumbnail, springboardPoster = springboardPoster, thirdParty = thirdParty, videoInfo = videoInfo, category = category, isNew = true) {

    constructor() : this("", "", "", "", Category(), "", "", "", DataPlaceholder(), VideoInfo(), ArrayList())

    var currentIndex = 0
    /**
     * 30 × 60,000 ms = 1,800,000 ms, which is thirty minutes.
     */
    var duration = 30 * 60000L

    /**
     * True only when there is no stream URL and no schedule entries.
     */
    fun hasNoContent(): Boolean {
        return videoInfo.url.isNullOrEmpty() && content.isEmpty()
    }
}
