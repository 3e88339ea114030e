/*
 * Binds a Creative element and keeps only its optional Linear child; every other child is ignored
 * because strict is false.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Creative", strict = false)
@Keep
class Creative {

    @get:Element(name = "Linear", required = false)
    @set:Element(name = "Linear", required = false)
    var linear: Linear? = null
}
