/*
 * Binds an Error element, storing its text content, CDATA included, in path.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "Error", strict = false)
@Keep
class Error {

    @get:Text(required = false, data = true)
    @set:Text(required = false, data = true)
    var path: String? = null
}
