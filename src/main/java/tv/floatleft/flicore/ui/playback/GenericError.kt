/*
 * Error with no message, for failures without a more specific type.
 */
package tv.floatleft.flicore.ui.playback

class GenericError(): Error()
