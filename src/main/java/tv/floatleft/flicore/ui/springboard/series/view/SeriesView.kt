/*
 * Declares what a series screen's view offers its presenter: showing series artwork, description
 * and category, and refreshing.
 */
package tv.floatleft.flicore.ui.springboard.series.view

import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.springboard.series.presenter2.SeriesPresenter

interface SeriesView : PresentableView<SeriesPresenter> {
    fun showSeries(coverUrl: String, description: String, imageUrl: String, categoryTitle: String?)
    fun refresh()
}
