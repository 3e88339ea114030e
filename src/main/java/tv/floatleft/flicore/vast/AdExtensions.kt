/*
 * Derives playback values from a parsed VAST ad. One value is the whole-second duration of the
 * first linear creative that has media files. The other gathers tracking events, error URLs and
 * impression URLs from the wrapper and inline parts, resolving each path through UrlResolver
 * before storing it.
 */
@file:JvmName("AdExtensions")

package tv.floatleft.flicore.vast

import java.util.concurrent.TimeUnit

import tv.floatleft.flicore.data.domain.Ad
import tv.floatleft.flicore.data.domain.TrackingUrls
import tv.floatleft.flicore.vast.UrlResolver.resolve

/** Duration of the first linear creative with media files, parsed from "HH:MM:SS(.mmm)". */
val Ad.durationSeconds: Long
    get() {
        val durationStr = this.inLine
                ?.creatives
                ?.creative
                ?.firstOrNull { it.linear?.mediaFiles?.mediaFile != null }
                ?.linear
                ?.duration

        val parsedDuration = durationStr?.split(":") ?: listOf()
        // Only exactly three colon-separated parts count, and a missing or differently shaped
        // duration yields 0. Fractional seconds are dropped, so "00:01:30.500" gives 0 + 60 + 30 =
        // 90. Each part must be digits or toLong throws.
        return if (parsedDuration.size == 3) {
            TimeUnit.HOURS.toSeconds(parsedDuration[0].toLong())
                    .plus(TimeUnit.MINUTES.toSeconds(parsedDuration[1].toLong()))
                    .plus(parsedDuration[2].split(".")[0].toLong())
        } else {
            0
        }
    }

val Ad.trackingUrls: TrackingUrls
    get() {
        // A wrapper ad takes its events from its first creative with a non-empty tracking list.
        // Otherwise the inline creative with media files is used.
        val linears = when {
            this.wrapper != null -> this.wrapper?.creatives
                    ?.creative
                    ?.firstOrNull { it.linear?.trackingEvents != null && !it.linear?.trackingEvents?.tracking.isNullOrEmpty() }
                    ?.linear
            else -> this.inLine?.creatives
                    ?.creative
                    ?.firstOrNull { it.linear?.mediaFiles?.mediaFile != null }
                    ?.linear
        }
        val output = TrackingUrls(linears?.trackingEvents?.tracking)

        this.wrapper?.error?.path?.let {
            output.errors.add(resolve(it).toString())
        }

        this.inLine?.error?.path?.let {
            output.errors.add(resolve(it).toString())
        }

        this.wrapper?.impression?.forEach {
             // A null path still adds an empty entry.
             output.impressions.add(it.path?.let { resolve(it) } ?: "")
        }

        this.inLine?.impression?.forEach {
            output.impressions.add(it.path?.let { resolve(it) } ?: "")
        }

        return output
    }
