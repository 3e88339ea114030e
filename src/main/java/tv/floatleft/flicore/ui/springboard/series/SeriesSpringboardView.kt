/*
 * Displays the series springboard. Construction inflates the layout, applies the default
 * orientation, binds a SeriesAdapter to the pinned-section list and starts a poster load. The view
 * serves as both the adapter's content callbacks and the presenter's SeriesView. Most callbacks
 * are empty, while season and range choices go on to the owning screen.
 */
package tv.floatleft.flicore.ui.springboard.series

import android.annotation.SuppressLint
import android.content.Context
import com.koushikdutta.ion.Ion
import com.tortarix.magellan.BaseScreenView
import de.halfbit.pinnedsection.PinnedSectionListView
import tv.floatleft.flicore.AppResources
import tv.floatleft.flicore.data.domain.Category
import tv.floatleft.flicore.data.domain.Channel2
import tv.floatleft.flicore.data.domain.Show
import tv.floatleft.flicore.data.domain.Video
import tv.floatleft.flicore.data.domain.ViewAll
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequestDelegate
import tv.floatleft.flicore.ui.requesters.orientation.OrientationRequester
import tv.floatleft.flicore.ui.custom.components.ContentCallbacks
import tv.floatleft.flicore.ui.springboard.series.presenter2.SeriesPresenter
import tv.floatleft.flicore.ui.springboard.series.view.SeriesView
import tv.floatleft.flicore.ui.springboard.series.view.adapter.SeriesAdapter
import tv.floatleft.flicore.vast.inflateView
import tv.floatleft.flicore.util.property.weakReference

@SuppressLint("ViewConstructor")
class SeriesSpringboardView(ctx: Context, series: Show)
    : BaseScreenView<SeriesSpringboardScreen>(ctx),
	OrientationRequester,
    ContentCallbacks,
	SeriesView {

	/**
	 * The delegate is the context only when it implements OrientationRequestDelegate, otherwise it
	 * is null.
	 */
	override val orientationRequestDelegate by weakReference { ctx as? OrientationRequestDelegate }
	/**
	 * Nothing in this class reads the presenter, so it stays null until assigned from outside.
	 */
	override var presenter: SeriesPresenter? = null

	/**
	 * The adapter gets this view as its callback, so list events come back to the overrides below.
	 */
	internal val adapter = SeriesAdapter(ctx, series, this)

	init {
		// Inflation has to come first, because the findViewById below needs the layout's list
		// view.
		inflateView(AppResources.Layout.series_springboard_view, true)
		applyDefaultOrientation(ctx)
		findViewById<PinnedSectionListView>(AppResources.Id.content_list_view).let {
			it.adapter = adapter
			adapter.notifyDataSetChanged()
		}
		// Prefetch the springboard poster
		Ion.with(context).load(series.springboardPoster).asBitmap()
	}

	override fun showSeries(title: String, details: String, description: String, thumbnailUrl: String?) {}

	override fun onItemSelected(viewAll: ViewAll) {}
	override fun onFolderSelected(category: Category) {}
	override fun onPlaylistSelected(guide: Channel2) {}
	override fun onEpisodeChanged(content: Video, position: Int) {}
	override fun onOptionSelected(series: Show) {}
    override fun onEpisodeUpdated(content: Video, position: Int) {}

	/**
	 * Shared season state is updated before the screen loads that season's episodes.
	 */
	override fun onSeasonSelected(seasonNumber: Int, seasonFilename: String) {
		ContentCallbacks.SeasonHelper.showSeason(seasonNumber, seasonFilename)
		screen.loadSeasonEpisodes(seasonNumber)
	}

	override fun onRangeSelected(startIndex: Int, endIndex: Int) {
		screen.play(startIndex, endIndex)
	}

    override fun onRefresh() {

    }

	/**
	 * This redraws the list from the adapter's current data.
	 */
	override fun refresh() {
		adapter.notifyDataSetChanged()
	}

	/**
	 * The selection runs 200 ms later and puts row index flush with the list's top edge (offset
	 * 0).
	 */
	fun setStartIndex(index: Int) {
		postDelayed({
			findViewById<PinnedSectionListView>(AppResources.Id.content_list_view).setSelectionFromTop(index, 0)
		}, 200)
	}

}
