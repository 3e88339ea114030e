/*
 * Defines the springboard operations for loading a movie item and a metadata map, each delivered
 * asynchronously through a callback.
 */
package tv.floatleft.flicore.ui.springboard.movie.interactor

import tv.floatleft.flicore.data.domain.MediaItem
import tv.floatleft.flicore.ui.springboard.screen.SpringboardScreen

interface IMovieSpringboardInteractor : SpringboardScreen {

    fun loadMovie(content: MediaItem, callback: ((Throwable?, MediaItem?) -> Unit))

    fun loadMetadata(callback: ((Throwable?, Map<String, String>?) -> Unit))
}
