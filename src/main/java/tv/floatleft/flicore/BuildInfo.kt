package tv.floatleft.flicore

/** Facts about this build. */
object BuildInfo {
    /** When this build was released, in epoch milliseconds (2026-12-15 UTC). */
    const val releaseTime: Long = 1797292800000L
}
