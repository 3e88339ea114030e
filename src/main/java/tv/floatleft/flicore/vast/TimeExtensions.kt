/*
 * Converts seconds to milliseconds and back; 1999 becomes 1 second.
 */
@file:JvmName("TimeExtensions")

package tv.floatleft.flicore.vast

fun <T:Number> T.toMillis(): Long = this.toLong() * 1000

fun <T:Number> T.toSeconds(): Long = this.toLong() / 1000
