/*
 * Wraps a single enabled Boolean, kept private with no accessor.
 */
package tv.floatleft.flicore.ui

class LayoutFlag(private val enabled: Boolean)
