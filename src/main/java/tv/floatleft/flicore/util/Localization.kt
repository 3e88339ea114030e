package tv.floatleft.flicore.util

import android.content.Context

/** Labels the config names by string resource (the navigation menu's labelResource). */
object Localization {
    /** The string resource of that name when the app has one, else the name itself as the text. */
    fun getString(context: Context, name: String?): String? {
        if (name.isNullOrEmpty()) return name
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else name
    }
}
