/*
 * Error signalling that none of the categories returned any content.
 */
package tv.floatleft.flicore.ui.playback

class NoCategoryContentError(): Error("No content found for any category")
