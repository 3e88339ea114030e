/*
 * Loads the app's configuration: a bundled JSON asset gives the base model, and a remote JSON,
 * fetched again on a timer, is merged over it to replace that model. refresh builds the remote URL
 * and fetch downloads it. On failure fetch retries the last path that worked, then the fallback
 * URL, before it reports to the caller and listeners and schedules the next refresh through
 * RefreshScheduler, whose handler posts to the main looper. Every model assigned to config is also
 * copied to FLIConfig.model, and instances come only from the companion object.
 */
package tv.floatleft.flicore.config

import android.content.Context
import android.util.Log
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import tv.floatleft.flicore.R
import tv.floatleft.flicore.info.InstallationInfo
import tv.floatleft.flicore.info.LazyWithArg
import tv.floatleft.flicore.interceptor.HttpSupport
import tv.floatleft.flicore.playback.loop.PlaybackLoop
import tv.floatleft.flicore.vast.UrlResolver
import tv.floatleft.flicore.vast.mergeMaps
import tv.floatleft.flicore.vast.toMillis

class FLIConfigManager private constructor(
    private val context: Context,
    val refreshScheduler: RefreshScheduler = RefreshScheduler()
) : PlaybackLoop<FLIConfigModel> by refreshScheduler {

    internal val tag = "FLIConfigManager"

    private val configPath = "config/release.json"
    private val fallbackUrl = context.getString(R.string.flicore_fallback_config_url)
    private val installationInfo by lazy { InstallationInfo(context) }
    private val internalConfig by lazy {
        val json = try {
            context.resources.assets.open(configPath)
                .bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            // Any read failure, including a missing asset, is turned into ConfigException, and the
            // lazy value is first read when config is built, so construction fails.
            throw ConfigException("Internal config missing at path $configPath")
        }
        json.parseConfig()
    }
    private var externalConfig: Map<String, Any?>? = null
    private var lastWorkingPath: String? = null

    /**
     * Built from the bundled config alone until a remote fetch succeeds.
     */
    var config = FLIConfigModel(context.assets, internalConfig, installationInfo)
        set(value) {
            field = value
            FLIConfig.model = value
        }

    init {
        // A property initializer bypasses the custom setter, so the first model is published here
        // by hand.
        FLIConfig.model = config
    }

    /**
     * Logs failures only and can be passed as done to refresh.
     */
    val configCallback: (Result<FLIConfigModel, Exception>) -> Unit = { (_, error) ->
        if (error != null) {
            Log.e(tag, "ERROR LOADING EXTERNAL CONFIG: ${error.message}")
        }
    }

    class ConfigException(override val message: String) : Exception()

    /** Runs [callback] with each new model a refresh brings; a second registration under [name] replaces the first. */
    fun registerCallback(name: String, callback: (FLIConfigModel) -> Unit) {
        refreshScheduler.listeners[name] = callback
    }

    /**
     * Loads again for [reason] and hands [done] the current model on the main thread: "license"
     * asks the licence server at licenseUrl, whose 2xx answer alone grants the licence; anything
     * else refreshes the remote config.
     */
    fun load(reason: String, done: (FLIConfigModel) -> Unit) {
        if (reason != "license") {
            refresh { refreshScheduler.handler.post { done(config) } }
            return
        }
        Fuel.get(config.licenseUrl.orEmpty(), listOf("app" to installationInfo.appIdentifier, "version" to installationInfo.appVersion))
            .timeout(2000).responseString { _, response, result ->
                FLIConfigModel.licenseGranted = result.component2() == null && HttpSupport.StatusRange.Success.contains(response.statusCode)
                if (!FLIConfigModel.licenseGranted) Log.w(tag, "Licence refused (${response.statusCode})")
                refreshScheduler.handler.post { done(config) }
            }
    }

    fun refresh(done: (Result<FLIConfigModel, Exception>) -> Unit) {
        // Whenever the scheduled tick fires, it calls refresh again with the same done.
        refreshScheduler.runnable = Runnable { refresh(done) }
        val url = config.externalConfigUrl.orEmpty()
            .replace("__publisher__", FLIConfig.instance.appInfo.publisher.orEmpty())
            .replace("__platform__", FLIConfig.instance.installInfo.platform)
            .replace("__version__", FLIConfig.instance.installInfo.appVersion.orEmpty())
            .toLowerCase()

        fetch(UrlResolver.resolve(url)!!, done)
    }

    private fun fetch(url: String, done: (Result<FLIConfigModel, Exception>) -> Unit) {
        Fuel.get(url).timeout(2000).responseString { _, response, result ->
            val (data, error) = result

            val configResult: Result<FLIConfigModel, Exception> = if (error != null) {
                // The local return ends triggerRetry only, so the caller must still leave the
                // lambda itself.
                fun triggerRetry(message: String, path: String) {
                    Log.w(tag, message)
                    fetch(path, done).also { return }
                }

                if (url != fallbackUrl) {
                    // Example: lastWorkingPath A, failing url B retries A; if A then fails, url
                    // equals lastWorkingPath, so it retries the fallback.
                    val path = lastWorkingPath?.takeIf { it != url } ?: fallbackUrl
                    triggerRetry(
                        "FAILED: Loading external config from $url.\nRetrying with ${if (path == lastWorkingPath) "last known working path" else "default fallback URL"}.",
                        path
                    )
                    // Leaving here skips done and scheduling; the retried fetch does both.
                    return@responseString
                }
                Log.e(tag, "Default fallback URL failed.\nSkipping this refresh cycle.")
                // Only a failure of the fallback URL itself reaches this point and ends the cycle.
                Result.of<FLIConfigModel, Exception> { throw ConfigException("No working fallback external config found.") }
            } else {
                // parseConfig never throws, so this is null only for a non-2xx status or a
                // Content-Type that lacks application/json.
                externalConfig = data.takeIf {
                    HttpSupport.StatusRange.Success.contains(response.statusCode) && (
                            response.headers["Content-Type"]?.firstOrNull()
                                ?: response.headers["content-type"]?.firstOrNull()
                                ?: ""
                            ).contains("application/json")
                }?.let {
                    // A new working path is only remembered while none is known or the fallback is in use
                    lastWorkingPath = url.takeIf { lastWorkingPath == null || lastWorkingPath == fallbackUrl } ?: lastWorkingPath
                    it.parseConfig(internalConfig)
                }

                externalConfig?.let { external ->
                    config = FLIConfigModel(context.assets, internalConfig.mergeMaps(external) as Map<String, Any?>, installationInfo)
                    // These are the listeners given to registerCallback, reached through the
                    // delegated PlaybackLoop.
                    callbacks.forEach { (_, callback) -> callback(config) }
                    Result.of(config)
                } ?: Result.of<FLIConfigModel, Exception> { throw ConfigException("Unable to parse json from $url") }
            }

            done(configResult)
            // Runs after success and after a failed fallback, using the current model's interval,
            // which is the old one if nothing was loaded.
            refreshScheduler.schedule(config.configRefreshInterval.toMillis())
        }
    }

    companion object : LazyWithArg<FLIConfigManager, Context>({ FLIConfigManager(it) })
}
