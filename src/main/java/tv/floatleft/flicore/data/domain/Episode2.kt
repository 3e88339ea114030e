package tv.floatleft.flicore.data.domain

/**
 * Episode2 is Episode under another name.
 */
typealias Episode2 = Episode
