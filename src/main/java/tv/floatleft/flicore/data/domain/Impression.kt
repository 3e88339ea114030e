/*
 * Binds one Impression element and stores its text body, which may be CDATA, in path without
 * resolving it.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "Impression", strict = false)
@Keep
class Impression {

    @get:Text(required = false, data = true)
    @set:Text(required = false, data = true)
    var path: String? = null
}
