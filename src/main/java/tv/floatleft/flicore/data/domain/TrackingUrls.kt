/*
 * Sorts Tracking entries into per-event URL lists once, in the constructor. Each entry's resolved
 * url() is appended to the list for its event name, keeping input order and duplicates. Several
 * names map to one list; expand, adExpand and playerExpand all fill expand. Entries missing a url
 * or an event, and unrecognised event names, are dropped.
 */
package tv.floatleft.flicore.data.domain

import tv.floatleft.flicore.data.DataPlaceholder

class TrackingUrls(urls: List<Tracking>? = listOf()) : DataPlaceholder() {

    /**
     * The constructor never fills impressions or errors, so both start empty.
     */
    var impressions = mutableListOf<String>()
    var errors = mutableListOf<String>()
    var creativeView: MutableList<String> = mutableListOf()
    var start = mutableListOf<String>()
    var firstQuartile = mutableListOf<String>()
    var midpoint = mutableListOf<String>()
    var thirdQuartile = mutableListOf<String>()
    var complete = mutableListOf<String>()
    var skip = mutableListOf<String>()
    var close = mutableListOf<String>()
    var pause = mutableListOf<String>()
    var resume = mutableListOf<String>()
    var rewind = mutableListOf<String>()
    var mute = mutableListOf<String>()
    var unmute = mutableListOf<String>()
    var fullscreen = mutableListOf<String>()
    var exitFullscreen = mutableListOf<String>()
    var expand = mutableListOf<String>()
    var collapse = mutableListOf<String>()
    var acceptInvitation = mutableListOf<String>()

    init {
        // A null list leaves every list empty.
        urls?.forEach {
            val event = it.event
            val url = it.url()
            // Skips an entry whose event attribute is null or whose resolved URL is null.
            if (url == null || event == null) {
                return@forEach
            }

            // Matching is exact and case-sensitive, so "Start" falls through silently. For
            // example, start→a, pause→b, start→c gives start = [a, c] and pause = [b].
            when (it.event) {
                "creativeView" -> creativeView.add(url)
                "start" -> start.add(url)
                "midpoint" -> midpoint.add(url)
                "firstQuartile" -> firstQuartile.add(url)
                "thirdQuartile" -> thirdQuartile.add(url)
                "complete" -> complete.add(url)
                "pause" -> pause.add(url)
                "resume" -> resume.add(url)
                "rewind" -> rewind.add(url)
                "unmute" -> unmute.add(url)
                "mute" -> mute.add(url)
                "fullscreen" -> fullscreen.add(url)
                "exitFullscreen" -> exitFullscreen.add(url)
                "expand", "adExpand", "playerExpand" -> expand.add(url)
                "collapse", "adCollapse", "playerCollapse" -> collapse.add(url)
                "acceptInvitation", "acceptInvitationLinear" -> acceptInvitation.add(url)
                "close", "closeLinear" -> close.add(url)
                "skip" -> skip.add(url)
            }
        }
    }
}
