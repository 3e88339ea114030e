/*
 * Presenter for the series springboard overlay. attach stores the SeriesSpringboardView so later
 * calls can reach it through binding. bind attaches the overlay view to the base presenter and
 * shows the trailer button when the show has a featured episode. The context must be non-null,
 * because !! throws on null.
 */
package tv.floatleft.flicore.ui.springboard.series.view2

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.mvp.Attachable
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.springboard.series.presenter.SeriesPresenter

class SeriesSpringboardPresenter(
  context: Context?,
  private val series: Show,
  private val repository: ResumePositionRepository?,
  val interactor: SeriesPresenter
): BasePresenter<SeriesOverlayView>(context!!), Attachable<SeriesSpringboardView?> {

    var binding: SeriesSpringboardView? = null
    /**
     * Written by the springboard view when it fetches a resume position; a value above 0 brings up
     * the resume-or-restart dialog.
     */
    var resumePosition: Long = 0

    override fun attach(binding: SeriesSpringboardView?) {
        this.binding = binding
    }

    override fun detach(binding: SeriesSpringboardView?) {

    }

    fun bind(view: SeriesOverlayView, series: Show) {
        super.attachView(view)
        if(series.featuredEpisode != null) {
            val trailer = view.findViewById<RelativeLayout>(AppResources.Id.trailer_button)
            trailer.visibility = View.VISIBLE
        }
    }
}
