package tv.floatleft.flicore.data.domain

import tv.floatleft.flicore.data.DataPlaceholder

/**
 * Only the no-argument constructor is public: new entries start marked new, not live, at position
 * -1.
 */
class ScheduleEntry private constructor(id: String, title: String, description: String, subtitle: String, rating: String, isNew: Boolean, position: Int, thirdParty: DataPlaceholder, live: Boolean, startTime: String, displayedTimeBlock: String) : Video(id = id, title = title, description = description, subtitle = subtitle, rating = rating, isNew = isNew, position = position, thirdParty = thirdParty) {

    constructor() : this("", "", "", "", "", true, -1, DataPlaceholder(), false, "", "")

    var live = live
    var startTime = startTime
    /**
     * Always zero here; nothing in this class changes it.
     */
    val offsetMillis: Long = 0
    var displayedTimeBlock: String = displayedTimeBlock
}
