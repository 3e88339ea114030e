/*
 * Contract for a view backed by MoviePresenter: it shows a movie, its trailer, and a
 * string-to-string map of extras.
 */
package tv.floatleft.flicore.ui.springboard.movie.view

import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.springboard.movie.presenter.MoviePresenter

interface MovieView : PresentableView<MoviePresenter> {
    fun showMovie(movie: Video)
    fun showTrailer(movie: Video)
    fun showExtras(map: Map<String,String>)
}
