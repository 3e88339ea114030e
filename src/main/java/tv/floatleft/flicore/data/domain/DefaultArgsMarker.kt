/*
 * Declares an empty class with no fields or methods.
 */
package tv.floatleft.flicore.data.domain

@Suppress("unused") class DefaultArgsMarker
