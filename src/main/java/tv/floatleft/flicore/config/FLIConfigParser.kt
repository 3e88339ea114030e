package tv.floatleft.flicore.config

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import tv.floatleft.flicore.vast.mergeMaps

/**
 * Never throws. "shared" is merged over [defaults] (the schema's, or for a remote config the
 * bundled one); on bad JSON or a non-map "shared", it returns [defaults] unchanged.
 */
fun String?.parseConfig(defaults: Map<String, Any?> = FLIConfig.configMap): Map<String, Any?> =
    GsonBuilder().serializeNulls().create().run {
        try {
            val masterConfig: Map<String, Any?> = fromJson(this@parseConfig, object : TypeToken<Map<String, Any?>>() {}.type)
            val shared = masterConfig["shared"] as Map<String, Any?>
            // "resources" replaces the merged value outright instead of being merged into it.
            (defaults.mergeMaps(shared) as Map<String, Any?>) + ("resources" to shared["resources"])
        } catch (e: Exception) {
            Log.e(
                "FLIConfigMap", "Exception during config map building: ${
                when (e) {
                    is JsonSyntaxException -> "Invalid JSON supplied."
                    is TypeCastException, is ClassCastException -> "'shared' property of JSON missing or not defined as a map."
                    else -> e.toString()
                }
            }"
            )
            defaults
        }
    }
