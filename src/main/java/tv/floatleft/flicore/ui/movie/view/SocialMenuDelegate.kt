package tv.floatleft.flicore.ui.movie.view

import tv.floatleft.flicore.data.domain.Video

/**
 * Delegate for events of the social menu
 **/

interface SocialMenuDelegate {
    fun onItemSelected(video: Video)
    fun onItemUpdated(video: Video)
    /**
     * Called after the menu has already hidden itself.
     */
    fun onSubscribe()
    fun onFavorites()
    fun onFlagContent()
}
