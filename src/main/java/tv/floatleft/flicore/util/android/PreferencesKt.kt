package tv.floatleft.flicore.util.android

import android.content.Context
import android.content.SharedPreferences

/**
 * Gets the preferences file for the given app context [ctx] with name [name].
 */
fun getPreferences(ctx: Context, name: String): SharedPreferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)

/**
 * Stores [value] in this [SharedPreferences] using the given [key].
 *
 * @param key The key to index the stored value with.
 */
fun SharedPreferences.putPreference(key: String, value: Any?) {
    // Each supported type commits its own edit, which apply() writes asynchronously. Null,
    // Double, sets and other types throw UnsupportedOperationException.
    when (value) {
        is String -> edit().putString(key, value).apply()
        is Int -> edit().putInt(key, value).apply()
        is Boolean -> edit().putBoolean(key, value).apply()
        is Float -> edit().putFloat(key, value).apply()
        is Long -> edit().putLong(key, value).apply()
        else -> throw UnsupportedOperationException("SharedPreferences does not support value type \"${value?.let { it::class.java.simpleName } ?: "null"}\"")
    }
}
