package tv.floatleft.flicore.ui.springboard.series

/**
 * What the series springboard answers to: its view asks it to play an episode, and the player
 * tells it when an episode has finished.
 */
interface SpringboardListener {
    fun play(episodeIndex: Int, seasonIndex: Int)
    fun notifyEpisodeFinished()
}
