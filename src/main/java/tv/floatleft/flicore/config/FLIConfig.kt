package tv.floatleft.flicore.config

import android.content.Context

class FLIConfig {
    companion object AppConfigHolder {
        fun getModelFor(ctx: Context) = FLIConfigManager.getInstance(ctx)

        var model: FLIConfigModel? = null

        /**
         * Prefers the "1.0" schema, falling back to the latest one.
         */
        val configMap: Map<String, Any?> = ConfigSchemas.schemas["1.0"] ?: ConfigSchemas.latestSchema

        /**
         * Throws an Error until model has been assigned.
         */
        fun getInstance(): FLIConfigModel {
            return model ?: throw Error("Attempt to access FLIConfig before initialization.")
        }

        /** The same model as getInstance(), for callers that read it as a property. */
        val instance: FLIConfigModel
            @JvmName("instance") get() = getInstance()
    }
}
