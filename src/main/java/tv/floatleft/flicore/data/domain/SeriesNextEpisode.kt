/*
 * Holds the indexes of the next episode; the season index may be null.
 */
package tv.floatleft.flicore.data.domain

data class SeriesNextEpisode(
  val seasonIdx: Int?,
  val episodeIdx: Int
)
