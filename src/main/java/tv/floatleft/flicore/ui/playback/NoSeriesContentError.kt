/*
 * Error naming a series, by title, for which no content was found.
 */
package tv.floatleft.flicore.ui.playback

import tv.floatleft.flicore.data.domain.Show

class NoSeriesContentError(series: Show) : Error("No content found for series ${series.title}")
