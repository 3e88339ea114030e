/*
 * Reads the field named fieldName plus the suffix, declared directly on the receiver's runtime
 * class, by reflection; any failure yields null.
 */
@file:JvmName("FieldAccess")

package tv.floatleft.flicore.vast

import java.lang.reflect.Field

fun Any.getFieldValue(fieldName: String, _fieldSuffix: String): Any? {
    var out: Any? = null
    try {
        val field: Field = this.javaClass.getDeclaredField(fieldName + _fieldSuffix)
        field.isAccessible = true
        out = field.get(this)
    } catch (e: Exception) {
        // Nothing else we can do.
    }

    return out
}
