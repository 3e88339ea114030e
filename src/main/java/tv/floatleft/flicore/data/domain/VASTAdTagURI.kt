/*
 * Binds a VASTAdTagURI element, holding its text body, which may be CDATA, as path.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "VASTAdTagURI", strict = false)
@Keep
class VASTAdTagURI {

    @get:Text(required = false, data = true)
    @set:Text(required = false, data = true)
    var path: String? = null
}
