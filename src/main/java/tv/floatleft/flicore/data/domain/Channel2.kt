package tv.floatleft.flicore.data.domain

/**
 * Channel2 (the guide channel) and Channel were two halves of one class, merged into Channel.
 */
typealias Channel2 = Channel
typealias Guide = Channel
typealias GuideQuery = Channel
