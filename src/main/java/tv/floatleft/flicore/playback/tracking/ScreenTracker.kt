package tv.floatleft.flicore.playback.tracking

import tv.floatleft.flicore.event.Tracker
import tv.floatleft.flicore.tracking.model.trackPageView
import tv.floatleft.flicore.data.domain.Content

/*
 * ScreenTracker
 *
 * Tracks screen path and title.
 */
class ScreenTracker(
        private val tracker: Tracker
) {
    var title = "Home"
        private set

    var previousTitle: String? = null
        private set

    var path = "/"
        private set

    var previousPath: String? = null
        private set

    var user: Content? = null

    /**
     * Set title to a String
     *
     * @param title
     */
    fun setTitle(title: String): ScreenTracker {
        // The previous title holds only one step back.
        this.previousTitle = this.title
        this.title = title
        return this
    }

    /**
     * Append a string to the current title
     *
     * @param title
     */
    fun appendTitle(title: String): ScreenTracker {
        this.previousTitle = this.title
        // For example, "Home" followed by appendTitle("Movies") gives "Home - Movies".
        this.title += " - $title"
        return this
    }

    /**
     * Set the path
     *
     * @param path
     */
    fun setPath(path: String): ScreenTracker {
        this.previousPath = this.path
        this.path = path
        return this
    }

    /**
     * Append a string to the current path, automatically adding a '/' separator
     *
     * @param path
     */
    fun appendPath(path: String): ScreenTracker {
        this.previousPath = this.path
        // A '/' is added only when neither side has one. "/a" + "b" gives "/a/b", "/" + "a" gives
        // "/a", and "/a/" + "/b" gives "/a//b".
        val maybeSlash =
                if (!this.path.endsWith("/") && !path.startsWith("/")) {
                    "/"
                } else {
                    ""
                }

        this.path += "$maybeSlash$path"
        return this
    }

    /**
     * Reverse navigation, removing the last [pathSegmentCount] segments of the path.
     *
     * @param pathSegmentCount
     */
    fun popPath(pathSegmentCount: Int = 1): ScreenTracker {
        // "/a/b" splits to ["", "a", "b"]. Popping 1 gives "/a", and popping 2 or more gives "",
        // not "/". previousPath is left unchanged.
        val p = this.path.split("/")
        if (pathSegmentCount < 0) {
            throw IllegalArgumentException("Requested element count $pathSegmentCount is less than zero.")
        }
        val newCount = p.size - pathSegmentCount
        this.path = p.take(if (newCount < 0) { 0 } else { newCount }).joinToString("/")
        return this
    }

    /**
     * Get the last segment of the current path.
     */
    fun currentSegment(): String {
        // Returns "" for "/" or for any path ending in '/'.
        return path.split("/").last()
    }

    /**
     * Reset title and path to their initial values.
     */
    fun reset(): ScreenTracker {
        // previousTitle and previousPath keep their last values.
        title = "Home"
        path = "/"
        return this
    }

    /**
     * Track a sub screen below the current title and path.
     */
    fun trackSubScreen(subName: String, subPath: String): ScreenTracker {
        // Unlike appendPath, a '/' is always inserted here, and this tracker's own title and path
        // stay unchanged.
        tracker.trackPageView("${this.title} - $subName", "${this.path.removeSuffix("/")}/$subPath", user)
        return this
    }

    /**
     * Track the current screen Model, sending the information to the Tracker delegate for
     * analytics processing.
     */
    fun track(): ScreenTracker {
        tracker.trackPageView(title, path, user)
        return this
    }

    companion object DEFAULT
}
