/*
 * Binds an InLine element: its Creatives container, any number of Impression entries, an AdTitle
 * string and one Error. Every child is optional, so each field may be null after parsing.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "InLine", strict = false)
@Keep
class Inline {

    @get:Element(name = "Creatives", required = false)
    @set:Element(name = "Creatives", required = false)
    var creatives: Creatives? = null

    /**
     * Because inline is true, repeated Impression siblings go directly into this list, with no
     * wrapping element.
     */
    @get:ElementList(name = "Impression", required = false, inline = true)
    @set:ElementList(name = "Impression", required = false, inline = true)
    var impression: List<Impression>? = null

    @get:Element(name = "AdTitle", required = false)
    @set:Element(name = "AdTitle", required = false)
    var adTitle: String? = null

    @get:Element(name = "Error", required = false)
    @set:Element(name = "Error", required = false)
    var error: Error? = null
}
