/*
 * Composes a details subtitle for a content item, returning the preformatted details unchanged
 * when they are not blank. The first line joins short facts with " | ", and for videos the
 * director and the first six cast names follow on lines of their own. Labels and the date pattern
 * come from the resources of the activity reached through SingleActivity.
 */
package tv.floatleft.flicore.ui.info

import com.tortarix.magellan.support.SingleActivity
import java.text.SimpleDateFormat
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.data.domain.ScheduleEntry
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.util.StringUtils

// Builds the details text from the content fields unless preformatted details are present
fun formatSubtitle(content: Content): String {
    with(content) {
        if (formattedDetails.isBlank()) {
            val subtitle = StringBuilder()
            val context = SingleActivity.c().a().activity
            val resources = context.resources
            val simpleDatePattern = resources.getString(R.string.simple_date_format_pattern)

            val detailsRow1: ArrayList<String> = ArrayList()
            val detailsRow2: ArrayList<String> = ArrayList()

            // Types are tried in this order, so content matching none of the three yields an empty
            // string.
            if (this is ScheduleEntry) {
                val rating = rating
                if (!rating.isBlank()) {
                    detailsRow1.add(rating)
                }

                val entryDuration = videoInfo.msDuration
                if (entryDuration > 0) {
                    val entryDurationString = StringUtils.formatDuration(entryDuration)
                    detailsRow1.add(entryDurationString)
                }

                val entryDate = releaseYear
                // A null year counts as 0 and is skipped, as is any year up to 1900.
                if ((entryDate ?: 0) > 1900) {
                    detailsRow1.add(entryDate.toString())
                }
            } else if (this is Video) {
                val castList = cast.take(6)

                if (!rating.isBlank()) {
                    detailsRow1.add(rating)
                }

                val duration = videoInfo.msDuration
                if (duration > 0) {
                    val durationString = StringUtils.formatDuration(duration)
                    detailsRow1.add(durationString)
                }

                val year = releaseYear
                if ((year ?: 0) > 1900) {
                    detailsRow1.add(year.toString())
                }

                val date = releaseDate
                if (date != null) {
                    // A new formatter is built on each call from the pattern in string resources,
                    // using the default locale.
                    val dateString = SimpleDateFormat(simpleDatePattern).format(date)
                    detailsRow1.add(dateString)
                }

                if (!director.isBlank()) {
                    val dirString = resources.getString(R.string.director, director)
                    detailsRow2.add(dirString)
                }

                if (castList.isNotEmpty()) {
                    val castString = resources.getString(R.string.cast, castList.joinToString(", "))
                    detailsRow2.add(castString)
                }
            } else if (this is Show) {
                if (!contentCreator.isBlank()) {
                    detailsRow1.add(contentCreator)
                }

                // Shows take their duration from durationMs rather than from videoInfo.
                val duration = durationMs
                if (duration > 0) {
                    val durationString = StringUtils.formatDuration(duration)
                    detailsRow1.add(durationString)
                }

                val date = this.releaseDate
                if (date != null) {
                    val dateString = SimpleDateFormat(simpleDatePattern).format(date)
                    detailsRow1.add(dateString)
                }
            }


            // Example: rating "PG" and year 2019 alone give "PG | 2019"; with no facts this line
            // is empty.
            subtitle.append(detailsRow1.joinToString(separator = " | "))

            // Row two is prefixed with a newline even when row one is empty, and a video with both
            // director and cast gives three lines.
            if (detailsRow2.size > 0) {
                subtitle.append("\n" + detailsRow2.joinToString(separator = "\n"))
            }
            return subtitle.toString()
        }
        return formattedDetails
    }
}
