/*
 * Keeps a live-console WebSocket open to receive experiments pushed by the server. connect builds
 * a fresh OkHttp client and socket that send the app key and device headers. The listener answers
 * the server's welcome frame with a subscribe command, then turns each message frame into an
 * experiment whose variant is resolved by ConversionManager's strategy. When the socket closes or
 * fails, a RetryTask calls connect again after five seconds with the key and device id stored on
 * the instance. createEvent stamps experiment events using the shared UTC timestamp format.
 */
package jump.conversion.network.liveconsole;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import jump.JumpKit;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import jump.conversion.experiment.Experiment;
import jump.conversion.info.ConversionHelper;
import jump.conversion.network.models.ExperimentVariant;
import jump.conversion.session.ConversionManager;
import jump.conversion.session.strategy.LiveConsoleStrategy;
import jump.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveConsoleSocket {

    /** Read and write timeout of the socket client (the amount was lost): 0 means none. */
    static final long SOCKET_TIMEOUT_MILLIS = 0;

    /**
     * Shared by all instances. S counts milliseconds, so the six fraction digits are the
     * milliseconds and three zeros, e.g. 123 ms formats as "123000".
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'");

    private WebSocket webSocket;
    private OkHttpClient client;
    String deviceId;
    String appKey;

    public LiveConsoleSocket() {
        // The format is static, so every new instance sets the same shared object to UTC before
        // createEvent uses it.
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The key and device id are stored first because RetryTask reconnects using these fields; each
     * call builds a new client and replaces webSocket.
     */
    public void connect(String apiKey, String deviceId) throws IOException {
        this.appKey = apiKey;
        this.deviceId = deviceId;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(SOCKET_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(SOCKET_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("JUMP-APP-Key", apiKey)
                .addHeader("JUMP-Device-Id", deviceId)
                .addHeader("JUMP-Device-Name", ConversionHelper.getDeviceName())
                .addHeader("JUMP-SDK-Version", "2.6.1");

        // WebSocket schemes are resolved as their HTTP equivalents
        String url = JumpKit.host("wss://platform.conversion.example/cable");
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A malformed url throws IllegalArgumentException, which is unchecked, so RetryTask's
        // IOException catch does not handle it.
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        Request request = requestBuilder.url(httpUrl).build();

        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(final WebSocket webSocket, final Response response) {
                Logger.log(Logger.LogTag.LIVECONSOLE, "open: " + response, Logger.LogLevel.DEBUG);
            }

            @Override
            public void onMessage(final WebSocket webSocket, final String text) {
                Logger.log(Logger.LogTag.LIVECONSOLE, "Message : " + text, Logger.LogLevel.DEBUG);
                try {
                    JSONObject main = new JSONObject(text);
                    // Frames with a type field are protocol frames and are checked first; only
                    // frames without one are read as experiment messages.
                    if (main.has("type")) {
                        String type = main.getString("type");
                        switch (type) {
                            case "welcome":
                                final JSONObject jsonObject = new JSONObject();
                                jsonObject.put("command", "subscribe");
                                new JSONObject().put("channel", "Conversion::LiveConsoleChannel");
                                // The identifier is itself JSON text, carried as a string value.
                                jsonObject.put("identifier", "{\"channel\":\"Conversion::LiveConsoleChannel\",\"data\":{}}");
                                send(jsonObject.toString());
                                break;

                            case "confirm_subscription":
                                Logger.log(Logger.LogTag.LIVECONSOLE, "Connected to LiveConsole", Logger.LogLevel.PUBLIC);
                                break;
                        }
                    } else if (main.has("message")) {
                        // A message without an "experiment" object throws JSONException and is
                        // dropped by the catch below.
                        JSONObject mainMessage = main.getJSONObject("message");

                        final Gson serializer = new Gson();
                        Experiment experiment = serializer.fromJson(
                                mainMessage.getJSONObject("experiment").toString(),
                                Experiment.class);

                        ConversionManager manager = ConversionManager.getInstance();
                        // Each pushed experiment replaces experimentConfig through the current
                        // strategy; handlers are released and cleanup is scheduled only when that
                        // strategy is LiveConsoleStrategy.
                        manager.experimentConfig = manager.strategy.resolveVariant(experiment);
                        if (manager.strategy instanceof LiveConsoleStrategy) {
                            manager.releaseHandlers();
                            manager.scheduleCleanup();
                        }

                    }

                } catch (JSONException e) {
                    // A malformed frame is printed and ignored, and the socket stays open.
                    e.printStackTrace();
                }
            }


            @Override
            public void onClosing(final WebSocket webSocket, final int code, final String reason) {
                Logger.log(Logger.LogTag.LIVECONSOLE, "Closing : " + code + " / " + reason, Logger.LogLevel.DEBUG);
                // cancel() drops the connection at once instead of completing the close handshake,
                // and then the retry is scheduled.
                webSocket.cancel();
                // Each close starts its own HandlerThread and reconnects after 5000 ms (5 s)
                // through RetryTask, using the stored key and device id; the thread ends after it.
                HandlerThread handlerThread = new HandlerThread("WebSocketRetry");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.postDelayed(new RetryTask(LiveConsoleSocket.this), 5000);
            }

            @Override
            public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
                Logger.log(Logger.LogTag.LIVECONSOLE, "Failure: " + t.getMessage(), Logger.LogLevel.DEBUG);
                HandlerThread handlerThread = new HandlerThread("WebSocketRetry");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.postDelayed(new RetryTask(LiveConsoleSocket.this), 5000);
            }

        });
        // After shutdown this client's executor refuses new work, while tasks already submitted
        // still run; the next connect builds its own client.
        client.dispatcher().executorService().shutdown();
    }

    public void send(String text) {
        // connect must run first, because before it webSocket is null.
        webSocket.send(text);
    }

    public static ExperimentVariant createEvent(String experimentUID, String variableUID) {
        // Uses the current wall-clock time, so the timestamp marks when the event was created, in
        // UTC.
        return new ExperimentVariant(experimentUID, variableUID, timestampFormat.format(System.currentTimeMillis()));
    }

    public enum EventType {
        /**
         * Each constant keeps its lowercase text in action.
         */
        EXPERIMENT_RECEIVED("experiment_received"),
        VISIT_VARIABLE("visit_variable"),
        VISIT_GOAL("visit_goal");

        EventType(String action) {
            this.action = action;
        }

        public String action;
    }
}
