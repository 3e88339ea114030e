/*
 * Content subclass holding a query string and its result list, both private.
 */
package tv.floatleft.flicore.data.domain

class SearchResults(private val query: String, private val results: List<Content>) : Content()
