/*
 * Binds a MediaFiles element. Because inline is true, its repeated MediaFile children go straight
 * into the list, which stays null when there are none.
 */
package tv.floatleft.flicore.data.domain

import android.support.annotation.Keep
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "MediaFiles", strict = false)
@Keep
class MediaFiles {

    @get:ElementList(entry = "MediaFile", inline = true, required = false)
    @set:ElementList(entry = "MediaFile", inline = true, required = false)
    var mediaFile: List<MediaFile>? = null
}
