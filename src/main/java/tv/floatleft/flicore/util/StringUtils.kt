package tv.floatleft.flicore.util

import java.util.concurrent.TimeUnit

/**
 * Text helpers shared by the detail lines (ui SubtitleFormat, the client's repository).
 */
object StringUtils {

    /** A duration in milliseconds as "1h 05m" or "43m". */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        return if (minutes >= 60) String.format("%dh %02dm", minutes / 60, minutes % 60) else "${minutes}m"
    }
}
