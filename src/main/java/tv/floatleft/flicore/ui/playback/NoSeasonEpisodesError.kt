/*
 * Error naming a season, by title, for which no episodes were found.
 */
package tv.floatleft.flicore.ui.playback

import tv.floatleft.flicore.data.domain.Season

class NoSeasonEpisodesError(season: Season) : Error("No episodes found for season ${season.title}")
