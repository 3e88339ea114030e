/*
 * Drives the movie overlay: bindView fills the title, description, details, trailer button and
 * progress bar from a Video, first at once and then from the copy that loadMovie returns.
 * checkResume asks the interactor for a saved position, then either starts playback through the
 * attached springboard presenter or shows a resume dialog whose choice sets the start point.
 * attach must run before checkResume, because every playback path goes through springboard.
 */
package tv.floatleft.flicore.ui.springboard.movie.overlay

import android.content.Context
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.ion.Ion
import tv.floatleft.flicore.R
import tv.floatleft.flicore.analytics.Analytics
import tv.floatleft.flicore.event.PlaybackEvent
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.resume.ResumePositionRepository
import tv.floatleft.flicore.ui.info.formatSubtitle
import tv.floatleft.flicore.ui.info.progressWidth
import tv.floatleft.flicore.ui.mvp.Attachable
import tv.floatleft.flicore.ui.mvp.BasePresenter
import tv.floatleft.flicore.ui.custom.dialog.overlay.DialogPresets.resumeDialog
import tv.floatleft.flicore.ui.springboard.movie.interactor.IMovieSpringboardInteractor

/**
 * The context is unwrapped with !!, so passing null throws NullPointerException during
 * construction.
 */
class MoviePresenter (context : Context?, private var movie: Video,
              private val progressRepository: ResumePositionRepository?,
              private val movieSpringboardInteractor: IMovieSpringboardInteractor) : BasePresenter<MovieOverlayView>(context!!), Attachable<MovieSpringboardPresenter?> {

    /**
     * Set by attach and read when the resume lookup answers; while it is null, checkResume neither
     * plays nor shows a dialog.
     */
    var springboard: MovieSpringboardPresenter? = null
    /**
     * The dialog callback reads this field when a button is pressed, so a later checkResume call
     * changes the position that an earlier dialog resumes from.
     */
    var resumePosition = 0L

    override fun attach(binding: MovieSpringboardPresenter?) { springboard = binding }
    override fun detach(binding: MovieSpringboardPresenter?) {}

    fun checkResume(movie: Video) {
        movieSpringboardInteractor.loadResumePosition(movie) { _, resume ->
            resumePosition = resume
            // A position of zero or below counts as nothing to resume, so playback starts at once
            // with no dialog.
            if (resumePosition > 0) {
                springboard?.let {
                    presenter ->
                        val callback = { resume: Boolean ->
                            springboard?.playMovie(content = movie, resumePosition = if (resume) resumePosition else 0)

                            Analytics.playbackTracker.sendAction(
                                    if (resume) PlaybackEvent.PlaybackType.Resume else PlaybackEvent.PlaybackType.Restart)
                        }

                        // If the springboard presenter has no context, no dialog is built and
                        // nothing plays.
                        presenter.context?.run {
                            var overlayDialog = resumeDialog(this)
                                    .setPositiveText(presenter.parentScreen?.resources?.getString(R.string.resume_confirm))
                                    .setNegativeText(presenter.parentScreen?.resources?.getString(R.string.resume_cancel))
                            // The positive button plays from resumePosition and reports Resume;
                            // the negative button plays from 0 and reports Restart.
                            overlayDialog.positiveButtonAction = { callback(true) }
                            overlayDialog.negativeButtonAction = { callback(false) }

                            showDialog(overlayDialog)
                        }
                }
            } else
                springboard?.let {
                    presenter ->
                    presenter.playMovie(movie)
                }
        }
    }

    /**
     * Fills the text fields from the given movie at once, then again from the loaded movie when
     * loadMovie answers. The loaded movie is kept in the movie property.
     */
    fun bindView(view : MovieOverlayView, movie: Video) {
        attachView(view)

        (view.findCachedView(R.id.movie_title_txt) as TextView?)?.text = movie.title
        (view.findCachedView(R.id.movie_description_txt) as TextView?)?.text = movie.description
        (view.findCachedView(R.id.movie_details_txt) as TextView?)?.text = formatSubtitle(movie)
        // Linkify runs after the text is set, because it scans the current text; the description
        // view must exist, since the non-null cast fails on null.
        Linkify.addLinks(view.findCachedView(R.id.movie_description_txt) as TextView, Linkify.WEB_URLS)
        if (movie.parent != null) (view.findCachedView(R.id.trailer_btn) as RelativeLayout).visibility = View.VISIBLE
        fitHairlineToProgressBar(movie = movie, view = view)

        // The answer repeats the same binding with the loaded movie, or with the passed movie when
        // loadMovie gives null; the poster image is loaded only here.
        movieSpringboardInteractor.loadMovie(movie) {
            _, loadedMovie ->
            this.movie = loadedMovie ?: movie
            val movie = this.movie
            Ion.with(view.findCachedView(R.id.movie_thumbnail_image) as ImageView).load(movie.springboardPoster)
            (view.findCachedView(R.id.movie_title_txt) as TextView?)?.let { it.text = movie.title }
            (view.findCachedView(R.id.movie_description_txt) as TextView?)?.let { it.text = movie.description }
            (view.findCachedView(R.id.movie_details_txt) as TextView?)?.let { it.text = formatSubtitle(movie) }
            Linkify.addLinks(view.findCachedView(R.id.movie_description_txt) as TextView, Linkify.WEB_URLS)
            if (movie.parent != null) (view.findCachedView(R.id.trailer_btn) as RelativeLayout).visibility = View.VISIBLE
            fitHairlineToProgressBar(movie = movie, view = view)
        }
    }

    /**
     * Before layout the hairline's width is 0, so nothing changes. Once it is laid out, its
     * measured width is pinned into its layout params, and the progress bar takes the width that
     * progressWidth returns for that hairline and movie.
     */
    private fun fitHairlineToProgressBar(movie: Video, view: MovieOverlayView) {
        if (view.findCachedView(R.id.hairline).width > 0) {
            view.findCachedView(R.id.hairline).layoutParams.width = view.findCachedView(R.id.hairline).width
            view.findCachedView(R.id.movie_progress_bar)?.layoutParams?.width = progressWidth(view.findCachedView(R.id.hairline), movie)
        }
    }
}
