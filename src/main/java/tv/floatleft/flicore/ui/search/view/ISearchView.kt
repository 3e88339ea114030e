/*
 * Contract the search presenter drives: show a query with its results, or clear them; typed as a
 * PresentableView of SearchActions.
 */
package tv.floatleft.flicore.ui.search.view

import tv.floatleft.flicore.data.domain.Content
import tv.floatleft.flicore.ui.mvp2.PresentableView
import tv.floatleft.flicore.ui.search.presenter.SearchActions

interface ISearchView : PresentableView<SearchActions> {
    fun showResults(query: String, results: List<Content>)
    fun clearResults()
}
