/*
 * Concrete movie springboard whose fromScreen defaults to "", which selects ContentInteractor, and
 * which returns false from both key handlers.
 */
package tv.floatleft.flicore.ui.springboard.movie

import android.support.annotation.Keep
import android.view.KeyEvent
import tv.floatleft.flicore.data.domain.Video

@Keep class MovieSpringboardScreen(content: Video, fromScreen: String = "") : BaseMovieSpringboardScreen(content, fromScreen) {

    override fun onKeyDown(keyCode: Int, event: KeyEvent) = false

    override fun onKeyUp(keyCode: Int, event: KeyEvent) = false

}
