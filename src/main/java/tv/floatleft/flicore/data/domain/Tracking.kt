/*
 * Binds a Tracking element: its event attribute and its text body. url() runs the body through
 * UrlResolver.resolve.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text
import tv.floatleft.flicore.vast.UrlResolver

@Root(name = "Tracking", strict = false)
@Keep
class Tracking {

    @get:Text(required = false, data = true)
    @set:Text(required = false, data = true)
    var path: String? = null

    @get:Attribute(required = false)
    @set:Attribute(required = false)
    var event: String? = null

    /**
     * When path is null, returns null without calling the resolver.
     */
    fun url() = path?.let { UrlResolver.resolve(it) }
}
