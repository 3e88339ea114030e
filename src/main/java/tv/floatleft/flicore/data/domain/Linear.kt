/*
 * Binds a Linear element: its Duration text, its MediaFiles list and its TrackingEvents list. Each
 * is optional and null when absent.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Linear", strict = false)
@Keep
class Linear {

    /**
     * No parsing is done here; the value stays as the raw string from the XML.
     */
    @get:Element(name = "Duration", required = false)
    @set:Element(name = "Duration", required = false)
    var duration: String? = null

    @get:Element(name = "MediaFiles", required = false)
    @set:Element(name = "MediaFiles", required = false)
    var mediaFiles: MediaFiles? = null

    @get:Element(name = "TrackingEvents", required = false)
    @set:Element(name = "TrackingEvents", required = false)
    var trackingEvents: TrackingEvents? = null

}
