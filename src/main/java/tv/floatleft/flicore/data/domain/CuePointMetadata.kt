/*
 * Private rating and genre; only the public no-argument constructor, which sets both empty.
 */
package tv.floatleft.flicore.data.domain

data class CuePointMetadata private constructor(private val rating: String,
                                                private val genre: String) {
    constructor() : this("", "")
}
