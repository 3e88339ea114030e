package tv.floatleft.flicore.vast

import java.net.URI

/**
 * Tidies a URL read from config or VAST markup (CDATA text keeps its surrounding whitespace):
 * the trimmed URL, or null when nothing usable is left.
 */
object UrlResolver {
    fun resolve(url: String): String? =
        url.trim().takeIf { it.isNotEmpty() && runCatching { URI(it) }.isSuccess }
}
