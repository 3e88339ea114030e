/*
 * Root of the parsed XML: a VAST element whose repeated Ad children become ads, which is null when
 * there are none.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "VAST", strict = false)
@Keep
class Vast {

    @get:ElementList(entry = "Ad", inline = true, required = false)
    @set:ElementList(entry = "Ad", inline = true, required = false)
    var ads: List<Ad>? = null
}
