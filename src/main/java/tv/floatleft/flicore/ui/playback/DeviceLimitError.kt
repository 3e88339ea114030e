/*
 * Error signalling that the registered device limit has been reached.
 */
package tv.floatleft.flicore.ui.playback

class DeviceLimitError() : Error("Maximum registered device limit reached")
