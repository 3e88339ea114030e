/*
 * Error signalling that a video is not available in the viewer's country.
 */
package tv.floatleft.flicore.ui.playback

class VideoUnavailableError() : Error("Video is not available in your country.")
