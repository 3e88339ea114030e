/*
 * Binds a MediaFile element. Its type and bitrate attributes become fields, and its text body,
 * CDATA included, becomes path.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "MediaFile", strict = false)
@Keep
class MediaFile {

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var type: String? = null

    /**
     * Simple XML converts this attribute to Int; it stays null when absent.
     */
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var bitrate: Int? = null

    @get:Text(required = false, data = true)
    @set:Text(required = false, data = true)
    var path: String? = null
}
