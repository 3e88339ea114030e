/*
 * Inflates the springboard layout into itself during init and looks up movieContentView lazily, so
 * the lookup happens only after inflation, which the presenter binding relies on.
 */
package tv.floatleft.flicore.ui.springboard.movie

import android.content.Context
import com.tortarix.magellan.BaseScreenView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.ui.movie.view.MovieContentView

class MovieSpringboardView(ctx: Context,
                           val content: Video) : BaseScreenView<MovieSpringboardScreen>(ctx) {

  internal val movieContentView by lazy { findViewById(R.id.movie_content_view) as MovieContentView }

  init {
    inflate(ctx, R.layout.movie_springboard_view, this)
  }

}
