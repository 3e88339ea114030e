/*
 * A guide schedule slot built on Video: the constructor forwards only the content fields it shares
 * with Video, and Video's defaults fill the rest. The live flag, start time and displayed time
 * block stay here.
 */
package tv.floatleft.flicore.data.domain

import tv.floatleft.flicore.data.DataPlaceholder

/**
 * New entries start marked new, not live, at position -1.
 */
class ScheduleEntry(contentId: String = "", title: String = "", description: String = "", subtitle: String = "", rating: String = "", isNew: Boolean = true, position: Int = -1, thirdParty: DataPlaceholder = DataPlaceholder(), live: Boolean = false, startTime: String = "", displayedTimeBlock: String = "", program: String = "") : Video(contentId = contentId, title = title, description = description, subtitle = subtitle, rating = rating, isNew = isNew, position = position, thirdParty = thirdParty, program = program) {

    var live = live
    var startTime = startTime
    /**
     * offsetMillis is a val fixed at zero, and no constructor parameter sets it.
     */
    val offsetMillis: Long = 0
    var displayedTimeBlock: String = displayedTimeBlock
}
