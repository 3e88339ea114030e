/*
 * Error signalling that a list of categories came back empty.
 */
package tv.floatleft.flicore.ui.playback

class EmptyCategoryError(): Error("Category list empty")
