/*
 * Binds a Wrapper element: its VASTAdTagURI child, repeated Impression entries, a Creatives
 * container and an Error element, each optional. It parallels Inline but adds the tag URI and has
 * no AdTitle.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "Wrapper", strict = false)
@Keep
class Wrapper {

    @get:Element(name = "VASTAdTagURI", required = false)
    @set:Element(name = "VASTAdTagURI", required = false)
    var vastAdTagUri: VASTAdTagURI? = null

    /**
     * Because inline is true, sibling Impression elements are read straight into this list.
     */
    @get:ElementList(name = "Impression", required = false, inline = true)
    @set:ElementList(name = "Impression", required = false, inline = true)
    var impression: List<Impression>? = null

    @get:Element(name = "Creatives", required = false)
    @set:Element(name = "Creatives", required = false)
    var creatives: Creatives? = null

    @get:Element(name = "Error", required = false)
    @set:Element(name = "Error", required = false)
    var error: Error? = null
}
