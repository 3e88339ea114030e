/*
 * Binds a Creatives element. Because inline is true, its repeated Creative children are read
 * straight into the list, which stays null when none appear.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "Creatives", strict = false)
@Keep
class Creatives {

    @get:ElementList(entry = "Creative", inline = true, required = false)
    @set:ElementList(entry = "Creative", inline = true, required = false)
    var creative: List<Creative>? = null
}
