/*
 * Binds a TrackingEvents element. Because inline is true, its repeated Tracking children go
 * straight into the list, which is null when empty.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "TrackingEvents", strict = false)
@Keep
class TrackingEvents {

    @get:ElementList(entry = "Tracking", inline = true, required = false)
    @set:ElementList(entry = "Tracking", inline = true, required = false)
    var tracking: List<Tracking>? = null
}
