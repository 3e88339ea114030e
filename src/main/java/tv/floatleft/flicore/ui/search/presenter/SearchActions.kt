/*
 * Two search entry points: a search for a given query, and a default search that takes no query.
 */
package tv.floatleft.flicore.ui.search.presenter

interface SearchActions {
    fun searchDefault()
    fun search(query: String)
}
