package tv.floatleft.flicore.data.domain

/**
 * Episode2 is Episode under another name (its constructor was merged into Episode).
 */
typealias Episode2 = Episode
