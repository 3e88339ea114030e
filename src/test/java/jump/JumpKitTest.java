/*
 * End-to-end Robolectric tests of the JumpKit SDK run against a local StubServer. setUp resets the
 * SDK's static singletons by reflection, picks a free port and points JumpKit.SERVER_PROPERTY at
 * it, so each test starts the SDK from scratch. A test may start the server, calls prepare and
 * init, and then moves the simulated main-looper clock with advance so that delayed tasks run. It
 * uses await to poll in real time while the SDK's threads and HTTP calls work. Results are read
 * from the INS_EVENT table, the conversion database, and the server's GET endpoints. tearDown
 * quits the SDK's named HandlerThreads, stops the server, and restores the property.
 */
package jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.i.m;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.a_2;
import com.google.android.exoplayer2.k.c;
import com.google.android.exoplayer2.l.r;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import jump.conversion.database.ConversionDatabase;
import jump.conversion.info.ConversionHelper;
import jump.conversion.network.callback.Callback2;
import jump.conversion.network.liveconsole.LiveConsoleSocket;
import jump.conversion.session.ConversionManager;
import jump.events.queue.EventDatabase;
import jump.events.queue.EventStore;
import jump.insights.core.JumpInsightsPrivate;
import jump.insights.models.api.JKEvent;
import jump.insights.models.contextinformation.JKContextContent;
import jump.insights.models.contextinformation.JKContextDateTime;
import jump.insights.models.contextinformation.JKContextUserInfo;
import jump.insights.models.contextinformation.JKContextGenre;
import jump.insights.models.track.categories.JKCategory;
import jump.insights.models.track.events.JKClickEventType;
import jump.insights.models.track.events.JKContentType;
import jump.insights.models.track.events.JKErrorEventType;
import jump.insights.models.track.events.JKTransactionType;
import jump.insights.models.track.events.JKUserEventType;
import jump.player.ExoPlayerInsights;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import tv.floatleft.flicore.ui.UiTestSupportKt;

/** JumpKit as the app starts it (prepare, init), against the stand-in Jump servers. */
@RunWith(RobolectricTestRunner.class)
// the SDK as any caller uses it, not under the app (whose Application starts the SDK itself)
@Config(application = android.app.Application.class)
public class JumpKitTest {

  /** The names of the SDK's HandlerThreads. */
  private static final List<String> SDK_THREADS =
      Arrays.asList("InsightsSyncTask", "PendingCallsHandler", "ExperimentTask", "WebSocketRetry");

  private Application app;
  private StubServer server;
  private int port;
  /**
   * Holds the property's previous value, as returned by System.setProperty, so tearDown can
   * restore it; null means the property was unset.
   */
  private String serverSetting;

  @Before
  public void setUp() throws Exception {
    // The SDK's singletons outlive a test; each test starts it afresh.
    ProcessLifecycleOwner.get().getLifecycle().removeObserver(JumpInsightsPrivate.getInstance());
    // Each listed class's static field named instance is set to null; if one of these fields is
    // renamed, getDeclaredField throws and setUp fails.
    for (Class<?> c : new Class<?>[] {ConversionManager.class, JumpInsightsPrivate.class,
        EventStore.class, EventDatabase.class, ConversionDatabase.class}) {
      setStatic(c, "instance", null);
    }
    setStatic(ContextProvider.class, "application", null);
    app = RuntimeEnvironment.getApplication();
    // Port 0 lets the OS choose a free port; the socket is closed at once so that StubServer can
    // bind the same port later.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // Set before any test calls start, so the SDK always targets this port; tests that start no
    // server get refused connections there.
    serverSetting = System.setProperty(JumpKit.SERVER_PROPERTY, "http://127.0.0.1:" + port);
  }

  @After
  public void tearDown() {
    // The SDK's background loops of this test must not run on into the next one.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Only HandlerThreads with one of these names are stopped; other threads are left alone.
      if (thread instanceof HandlerThread && SDK_THREADS.contains(thread.getName())) {
        ((HandlerThread) thread).quit();
      }
    }
    if (server != null) {
      server.stop();
    }
    if (serverSetting == null) {
      System.clearProperty(JumpKit.SERVER_PROPERTY);
    } else {
      System.setProperty(JumpKit.SERVER_PROPERTY, serverSetting);
    }
  }

  @Test
  public void trackedEventReachesServerAndItsRowIsGone() throws Exception {
    startServer();
    start();
    // Tracking begins only after the installation id exists, so the event can be uploaded in the
    // next batch.
    await(() -> ConversionHelper.hasUuid(app));
    JumpKit.Tracker.track(JKEvent.newInstance(JKClickEventType.PLAY_BUTTON, content("m1")));

    advance(5);
    await(() -> rows() == 0);
    // A batch still in flight when the next one starts is sent again: count each event once.
    Set<Integer> codes = new TreeSet<>();
    JsonObject play = null;
    for (JsonElement e : uploads().getAsJsonArray("accepted")) {
      JsonObject record = e.getAsJsonObject();
      codes.add(record.get("event").getAsInt());
      // The record with code 8001 is taken as the tracked event and checked for content m1.
      if (record.get("event").getAsInt() == 8001) {
        play = record;
      }
    }
    assertEquals("[2001, 8001]", codes.toString());
    assertEquals("m1", play.getAsJsonObject("contextInformation").getAsJsonObject("contentInfo")
        .get("contentId").getAsString());
    // Each uploaded record must carry the installation id stored on the device.
    assertEquals(ConversionHelper.getUuid(app),
        play.getAsJsonObject("metadata").getAsJsonObject("deviceInfo").get("deviceUdid").getAsString());
  }

  @Test
  public void experimentsAreFetchedOnceThenServedFromTheCache() throws Exception {
    startServer();
    start();
    File cache = new File(app.getCacheDir(), "experimentCache.data");
    // Polling waits until the file exists and has content, which shows the first fetch has been
    // written to the cache.
    await(() -> cache.length() > 0);
    String installation = ConversionHelper.getUuid(app);
    server.stop();
    // The reference is set to null so that tearDown does not stop the server a second time.
    server = null;

    final List<String> results = new ArrayList<>();
    ConversionManager.getInstance().networkClient.loadExperiments(new Callback2() {
      @Override public void onSuccess() { results.add("success"); }
      @Override public void onFailure() { results.add("failure"); }
    });
    // The results are checked right after the call, so the callback must have run before
    // loadExperiments returned, which works here without any server running.
    assertEquals("[success]", results.toString());
    assertEquals(installation, ConversionHelper.getUuid(app));
  }

  @Test
  public void uploadWaitsUntilAnInstallationIdIsKnown() throws Exception {
    start();
    // The experiments call fails: it is queued for the 15 s retry, and nothing is uploaded.
    await(() -> new File(app.getFilesDir(), "pc").exists());
    advance(5);
    assertFalse(ConversionHelper.hasUuid(app));
    // The one row still in the table is the event tracked at startup, which is kept while there is
    // no installation id.
    assertEquals(1, rows());

    startServer();
    // Fifteen seconds reaches the retry delay, and the retry now succeeds against the running
    // server.
    advance(15);
    await(() -> ConversionHelper.hasUuid(app));
    advance(5);
    await(() -> rows() == 0);
    assertEquals(2001, uploads().getAsJsonArray("accepted").get(0).getAsJsonObject()
        .get("event").getAsInt());
  }

  @Test
  public void refusedUploadKeepsTheRowsForTheNextBatch() throws Exception {
    startServer();
    start();
    await(() -> ConversionHelper.hasUuid(app));
    advance(5);
    await(() -> rows() == 0);
    String installation = ConversionHelper.getUuid(app);
    // The stored id is replaced with one the server refuses; commit() writes it at once, so the
    // SDK's next read sees the new value.
    app.getSharedPreferences("CONVERSION", 0).edit().putString("uuid", "unknown-device").commit();

    JumpKit.Tracker.track(JKEvent.newInstance(JKClickEventType.PLAY_BUTTON, content("m2")));
    advance(5);
    await(() -> uploads().getAsJsonArray("refused").size() > 0);
    // Real time is allowed for the SDK to finish handling the refusal before the rows are counted.
    Thread.sleep(200);
    assertEquals(1, rows());

    // Putting back the real id lets the next batch be accepted with the row that was kept.
    app.getSharedPreferences("CONVERSION", 0).edit().putString("uuid", installation).commit();
    advance(5);
    await(() -> rows() == 0);
    JsonArray accepted = uploads().getAsJsonArray("accepted");
    assertEquals("m2", accepted.get(accepted.size() - 1).getAsJsonObject()
        .getAsJsonObject("contextInformation").getAsJsonObject("contentInfo").get("contentId")
        .getAsString());
  }

  @Test
  public void metadataSyncPostsVariantsAndSettlesThem() throws Exception {
    // The rows are inserted before the SDK starts, so the first sync finds them.
    SQLiteDatabase db = ConversionDatabase.getInstance(app).getWritableDatabase();
    ContentValues variant = new ContentValues();
    variant.put("id", "v1");
    variant.put("variableId", "hero_layout");
    variant.put("deviceAt", 1000L);
    db.insert("VARIANT", null, variant);
    // The same ContentValues object is reused, so the repeat row keeps id v1 and the variable id
    // and differs only in deviceAt.
    variant.put("deviceAt", 2000L);
    db.insert("VARIANT_REPEAT", null, variant);
    startServer();
    start();
    await(() -> ConversionHelper.hasUuid(app));

    // The first sync runs a minute after init, then every 15 minutes.
    advance(15 * 60);
    // A settled VARIANT row stays in the table with processed set, while the VARIANT_REPEAT rows
    // are deleted.
    await(() -> conversionRows("VARIANT", "processed=0") == 0);
    assertEquals(0, conversionRows("VARIANT_REPEAT", null));
    JsonObject posted = get("/conversion/metadata").getAsJsonArray().get(0).getAsJsonObject()
        .getAsJsonObject("variants");
    assertEquals("v1", posted.getAsJsonArray("uniques").get(0).getAsJsonObject()
        .get("variant_id").getAsString());
    // The repeat's time is posted as a string, so the JSON array reads ["2000"] and not [2000].
    assertEquals("[\"2000\"]", posted.getAsJsonArray("repeats").get(0).getAsJsonObject()
        .getAsJsonArray("values").get(0).getAsJsonObject().get("devices_at").toString());
  }

  @Test
  public void appGoingToBackgroundAndBackIsTracked() throws Exception {
    // On a device the manifest's provider starts ProcessLifecycleOwner; Robolectric starts none.
    Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    start();
    ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    activity.pause().stop();
    // ProcessLifecycleOwner reports a stop only after a short delay on the main looper, and one
    // simulated second runs it.
    advance(1);
    activity.start().resume();
    advance(1);
    // The expected codes are in the table's id order, beginning with the one recorded at init.
    assertEquals("[2001, 2003, 2002, 2004, 2003]", eventTypes().toString());
  }

  @Test
  public void playerSessionReportsStartPauseIntervalsEndAndExit() throws Exception {
    start();
    ag player = j_2.a(app, new c(new a_2.a_3()));
    ExoPlayerInsights.Session.setContext(content("m3"));
    // The session's content is set before the player is attached, and every 10006 row below is
    // checked for content m3.
    ExoPlayerInsights.Session.attachPlayer(player);
    player.a(new m.a_2(new r("test", null)).a(Uri.parse("file:///v.mp4?duration=4"), null, null), true);
    player.a(true);
    advance(2);
    player.a(false);
    player.a(true);
    advance(3);
    // attachPlayer(null) is called before the table is read, and the expected list ends with the
    // codes recorded by then.
    ExoPlayerInsights.Session.attachPlayer(null);

    assertEquals("[2001, 10005, 10006, 10007, 10006, 10008, 10010]", eventTypes().toString());
    List<Long> intervals = new ArrayList<>();
    try (Cursor cursor = EventStore.database.query("INS_EVENT", new String[] {"contextInformation"},
        "eventType=10006", null, null, null, "id")) {
      while (cursor.moveToNext()) {
        JsonObject context = JsonParser.parseString(cursor.getString(0)).getAsJsonObject();
        assertEquals("m3", context.get("contentId").getAsString());
        intervals.add(context.getAsJsonObject("contextData").get("playerInterval").getAsLong());
      }
    }
    // Each 10006 row's playerInterval is collected in id order, so the two values are checked in
    // the order they were written.
    assertEquals("[1, 2]", intervals.toString());
  }

  @Test
  public void liveConsoleEventsCarryTheirTimeToTheMillisecond() {
    long before = System.currentTimeMillis();
    String deviceTime = new Gson().toJsonTree(LiveConsoleSocket.createEvent("variant", "experiment"))
        .getAsJsonObject().get("deviceTime").getAsString();
    long after = System.currentTimeMillis();
    // The time is read as a UTC date-time. If the string were cut to whole seconds, a before value
    // ending in .123 s would parse back as .000 and fail the lower bound.
    long sent = LocalDateTime.parse(deviceTime).toInstant(ZoneOffset.UTC).toEpochMilli();
    assertTrue(deviceTime, sent >= before && sent <= after);
  }

  @Test
  public void liveConsoleRetriesAFailedConnectionOnOneThreadAtATime() throws Exception {
    // Nothing answers at the server's address, so each connection fails and is retried 5 s later.
    new LiveConsoleSocket().connect("test-write-key", "device");
    // No server is started, so every attempt fails; the test waits until exactly one retry thread
    // is alive.
    await(() -> UiTestSupportKt.liveThreads("WebSocketRetry") == 1);
    for (int i = 0; i < 3; i++) {
      advance(5);
      // Each round moves the clock past the 5 s retry delay and gives the retry real time to run.
      Thread.sleep(200);
    }
    // After three retries no more than one retry thread may remain, so threads must not pile up.
    await(() -> UiTestSupportKt.liveThreads("WebSocketRetry") <= 1);
  }

  @Test
  public void eventsAreRefusedWithoutTheirRequiredContext() {
    // LOGIN needs user info: an event with no context, or with the wrong context type as in the
    // next line, yields null.
    assertNull(JKEvent.newInstance(JKUserEventType.LOGIN));
    assertNull(JKEvent.newInstance(JKClickEventType.PLAY_BUTTON, new JKContextDateTime()));
    JKEvent login = JKEvent.newInstance(JKUserEventType.LOGIN, new JKContextUserInfo());
    assertNotNull(login);
    assertEquals(1002, login.getEvent());

    JKEvent error = new JKEvent();
    error.setEvent(JKErrorEventType.JUMPKIT_ERROR);
    // An error event built with setEvent gets code 110001 and the JUMPKIT_ERROR category's code.
    assertEquals(110001, error.getEvent());
    assertEquals(JKCategory.JUMPKIT_ERROR.getCode().intValue(), error.getCategory());
  }

  // ---- helpers ----

  private void start() {
    JumpKit.prepare();
    JumpKit.init("test-write-key");
  }

  private void startServer() throws Exception {
    // The server is bound to the port chosen in setUp and kept in server so tearDown can stop it.
    server = new StubServer(port).start();
  }

  private static JKContextContent content(String id) {
    // Only the id varies; every other field of the content is fixed.
    return new JKContextContent(id, "Title", "Description", null, null,
        Collections.<JKContextGenre>emptyList(), null, JKTransactionType.SUBSCRIPTION,
        JKContentType.MOVIE, "ES");
  }

  private static long rows() {
    // Counts every row of INS_EVENT through the static database that EventStore holds.
    return DatabaseUtils.queryNumEntries(EventStore.database, "INS_EVENT");
  }

  /** Counted under the database's lock: its readers close it when done. */
  private long conversionRows(String table, String where) {
    ConversionDatabase database = ConversionDatabase.getInstance(app);
    // Locking on the same object as the database's readers keeps them from closing it while this
    // count runs.
    synchronized (database) {
      return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), table, where);
    }
  }

  private static List<Integer> eventTypes() {
    List<Integer> types = new ArrayList<>();
    // Ordered by id, so the list follows the order in which the rows were written.
    try (Cursor cursor = EventStore.database.query("INS_EVENT", new String[] {"eventType"},
        null, null, null, null, "id")) {
      while (cursor.moveToNext()) {
        types.add(cursor.getInt(0));
      }
    }
    return types;
  }

  private JsonObject uploads() throws Exception {
    return get("/v1/production/events").getAsJsonObject();
  }

  private JsonElement get(String path) throws Exception {
    Request request = new Request.Builder().url(server.baseUrl() + path).build();
    // A new client is created for each call, and try-with-resources closes the response after its
    // body is parsed as JSON.
    try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
      return JsonParser.parseString(response.body().string());
    }
  }

  /** Moves the simulated clock, which runs the SDK's delayed tasks. */
  private static void advance(long seconds) {
    // idleFor runs every task on the main looper that falls due within the given simulated time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /**
   * Waits (real time, up to 10 s) for work on the SDK's threads and the network, moving the clock
   * on by a second every half second so that the SDK's repeating tasks keep running.
   */
  private static void await(Callable<Boolean> condition) throws Exception {
    // The loop runs 200 times with 50 ms sleeps, about 10 s of real time. Every tenth pass, about
    // every half second, it advances the clock one second, so a full wait also moves it about 20
    // simulated seconds.
    for (int i = 0; i < 200; i++) {
      if (condition.call()) {
        return;
      }
      if (i % 10 == 9) {
        advance(1);
      }
      Thread.sleep(50);
    }
    // The condition is checked once more after the loop, so a result that arrives during the last
    // sleep still passes.
    assertTrue("condition not met in time", condition.call());
  }

  private static void setStatic(Class<?> c, String name, Object value) throws Exception {
    // Only static fields can be set here, since field.set is given a null target.
    Field field = c.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
