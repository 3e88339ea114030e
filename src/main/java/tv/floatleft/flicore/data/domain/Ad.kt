/*
 * Maps one Ad element with Simple XML. Because strict is false, unknown children are skipped.
 * Because every binding is optional, inLine and wrapper may be set together, set alone or both
 * left null.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import tv.floatleft.flicore.info.MediaType

@Root(name = "Ad", strict = false)
@Keep
class Ad {
    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var id: String? = null

    /**
     * Set from the InLine child, independently of wrapper.
     */
    @get:Element(name = "InLine", required = false)
    @set:Element(name = "InLine", required = false)
    var inLine: Inline? = null

    @get:Element(name = "Wrapper", required = false)
    @set:Element(name = "Wrapper", required = false)
    var wrapper: Wrapper? = null

    /**
     * No XML binding. Null until assigned after parsing.
     */
    var streamFormat: MediaType? = null
}
