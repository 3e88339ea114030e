package tv.floatleft.flicore.config

import android.content.Context

class FLIConfig {
    companion object {
        fun getModelFor(ctx: Context) = FLIConfigManager.getInstance(ctx)

        var model: FLIConfigModel? = null

        /**
         * Prefers the "1.0" schema, falling back to the latest one.
         */
        val configMap: Map<String, Any> = Schemas.schemas["1.0"] ?: Schemas.latestSchema

        /**
         * Throws an Error until model has been assigned.
         */
        fun getInstance(): FLIConfigModel {
            return model ?: throw Error("Attempt to access FLIConfig before initialization.")
        }
    }
}
