/*
 * Declares an empty interface that SeriesPresenterImpl implements as its presenter type.
 */
package tv.floatleft.flicore.ui.springboard.series.presenter2

interface SeriesPresenter
