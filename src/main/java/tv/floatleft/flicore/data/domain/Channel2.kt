package tv.floatleft.flicore.data.domain

/**
 * Channel2 (the guide channel), Guide and GuideQuery are Channel under other names.
 */
typealias Channel2 = Channel
typealias Guide = Channel
typealias GuideQuery = Channel
