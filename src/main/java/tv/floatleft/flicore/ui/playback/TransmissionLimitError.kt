/*
 * Error signalling that the channel's concurrent transmission limit has been reached.
 */
package tv.floatleft.flicore.ui.playback

class TransmissionLimitError() : Error("You have reached the maximum number of concurrent transmissions for this channel.")
