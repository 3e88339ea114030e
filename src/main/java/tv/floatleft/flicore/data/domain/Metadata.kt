/*
 * Mutable metadata holder; only language is public, and every field starts null.
 */
package tv.floatleft.flicore.data.domain

class Metadata constructor() {
    var language: String? = null
    private var year: Int? = null
    private var rating: String? = null
    private var director: String? = null
    private var genre: String? = null
}
