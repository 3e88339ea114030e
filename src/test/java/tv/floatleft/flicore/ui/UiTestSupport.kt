package tv.floatleft.flicore.ui

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tortarix.magellan.Screen
import com.tortarix.magellan.ScreenView
import com.tortarix.magellan.support.SingleActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import jump.ContextProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import tv.floatleft.flicore.config.FLIConfig
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.config.parseConfig
import tv.floatleft.flicore.info.InstallationInfo

/** The stand-in server on its port; a server of an earlier test may still hold it for a moment. */
fun startServer(): StubServer {
    repeat(300) {
        try {
            return StubServer(StubServer.DEFAULT_PORT).start()
        } catch (e: java.net.BindException) {
            Thread.sleep(200)
        }
    }
    throw IllegalStateException("port ${StubServer.DEFAULT_PORT} stays busy")
}

/** How many live threads are named [name]: those a component starts and should end again. */
fun liveThreads(name: String): Int = Thread.getAllStackTraces().keys.count { it.name == name && it.isAlive }

/** The launcher started afresh at home: the navigator is static and would keep an earlier activity's screens. */
fun freshLauncher(): ActivityController<MobileActivity> {
    SingleActivity::class.java.getDeclaredField("k_5").apply { isAccessible = true }.set(null, null)
    return Robolectric.buildActivity(MobileActivity::class.java).setup()
}

/** Runs what the main looper has due within the next 200 ms. */
fun idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
}

/** Runs the main looper (the players' clock) in 50 ms steps until done() holds, for at most 30 s. */
fun runUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** The app's config becomes the bundled one with [json] over it; [dropMenu] leaves out the bundled menu. */
fun useBundledConfigWith(json: String, dropMenu: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    val bundled = app.assets.open("config/release.json").bufferedReader().readText().parseConfig()
    FLIConfig.model = FLIConfigModel(app.assets, json.parseConfig(if (dropMenu) bundled + ("menu" to null) else bundled), InstallationInfo(app))
}

/** Goes to the screen and returns its view. */
fun <V> show(screen: Screen<V>): V where V : ViewGroup, V : ScreenView<*> {
    SingleActivity.c().d(screen)
    idle()
    return screen.view
}

/** The item view the adapter binds at the position. */
fun RecyclerView.Adapter<*>.bound(parent: ViewGroup, position: Int): View {
    @Suppress("UNCHECKED_CAST")
    val adapter = this as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
    adapter.bindViewHolder(holder, position)
    return holder.itemView
}

/** Idles the main looper until done() holds, for at most 15 s. */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        idle()
        Thread.sleep(20)
    }
}

/**
 * The stand-in's remote config gains [entries] in its shared section (a copy of its data), and the app
 * loads it; restore() puts back the app's config and the stand-in's data, which outlive a test otherwise.
 */
class RemoteConfigEntries(entries: String) {
    private val previousData: String? = System.getProperty("stub.data")
    private val manager = FLIConfig.getModelFor(RuntimeEnvironment.getApplication())
    private val appModel = manager.config

    init {
        val data = stubDataCopy()
        val config = File(data, "config-flicast-android.json")
        config.writeText(config.readText().replaceFirst("{\"shared\": {", "{\"shared\": {$entries, "))
        System.setProperty("stub.data", data.path)
        val refreshed = CountDownLatch(1)
        manager.refresh { refreshed.countDown() }
        check(refreshed.await(10, TimeUnit.SECONDS)) { "the remote config did not load" }
    }

    fun restore() {
        manager.config = appModel
        if (previousData == null) System.clearProperty("stub.data") else System.setProperty("stub.data", previousData)
    }
}

/**
 * The analytics SDK's events that the stand-in's insights route accepted. The SDK keeps the first Application of the
 * process and registers its installation once, while each test has its own stand-in: the installation is registered
 * again with this one (a known id is kept), as the SDK's own registration does.
 */
fun acceptedInsights(server: StubServer): List<JsonObject> {
    val prefs = ContextProvider.getContext().getSharedPreferences("CONVERSION", 0)
    val register = URL(server.baseUrl() + "/conversion/experiments").openConnection() as HttpURLConnection
    register.requestMethod = "POST"
    register.setRequestProperty("Jump-App-Key", "test")
    register.setRequestProperty("Jump-Installation-Id", prefs.getString("uuid", ""))
    register.doOutput = true
    register.outputStream.use { it.write("""{"device": {}}""".toByteArray()) }
    prefs.edit().putString("uuid", register.getHeaderField("JUMP-Installation-Id")).commit()
    return JsonParser.parseString(URL(server.baseUrl() + "/v1/production/events").readText()).asJsonObject["accepted"].asJsonArray.map { it.asJsonObject }
}

/** The analytics SDK's LOGIN events (1002) made since [since] that reached the stand-in, once the first has. */
fun loginsSince(server: StubServer, since: Long): Int {
    fun count() = acceptedInsights(server).count { it["event"].asInt == 1002 && it["metadata"].asJsonObject["dateTime"].asLong >= since }
    waitFor("a LOGIN event") { count() > 0 }
    return count()
}

/** A copy of the stand-in's data folder, for a test to change. */
fun stubDataCopy(): File = Files.createTempDirectory("stub-data").toFile().also { data ->
    StubServer.dataDir().toFile().listFiles()!!.forEach { it.copyTo(File(data, it.name)) }
}
