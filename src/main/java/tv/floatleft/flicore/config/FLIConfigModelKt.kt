package tv.floatleft.flicore.config

import android.support.annotation.Keep
import tv.floatleft.flicore.vast.getFieldValue
import kotlin.reflect.KProperty

// Writes the value into the map that backs the property's delegate, if there is one
@Keep
private operator fun Any.setValue(info: FLIConfigModel.AppInfo, property: KProperty<*>, value: String) {
    // Kotlin names a delegated property's backing field after the property with a "$delegate"
    // suffix; any other type reads as null.
    val mutableMap = info.getFieldValue(property.name, "\$delegate") as? LinkedHashMap<String, String>
    if (mutableMap != null) {
        mutableMap[property.name] = value
    }
}
