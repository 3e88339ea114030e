package jump.conversion.network.liveconsole;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jump.c.a.Gson;
import jump.c.b.EventListener;
import jump.c.b.HttpUrl;
import jump.c.b.OkHttpClient;
import jump.c.b.Protocol;
import jump.c.b.Request;
import jump.c.b.Response;
import jump.c.b.WebSocket;
import jump.c.b.WebSocketListener;
import jump.c.b.a.Internal;
import jump.c.b.a.Util;
import jump.c.b.a.j.RealWebSocket;
import jump.c.b.a.j.RealWebSocket$2;
import jump.conversion.experiment.Experiment;
import jump.conversion.info.ConversionHelper;
import jump.conversion.network.models.ExperimentVariant;
import jump.conversion.session.ConversionManager;
import jump.conversion.session.strategy.LiveConsoleStrategy;
import jump.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveConsoleSocket {

    /**
     * Shared by all instances. S counts milliseconds, so six S letters zero-pad them, e.g. 123 ms
     * formats as "000123".
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

    private WebSocket webSocket;
    private OkHttpClient client;
    String deviceId;
    String appKey;

    public LiveConsoleSocket() {
        // Sets UTC on the shared static formatter, so every instance and createEvent produce UTC
        // timestamps.
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void connect(String apiKey, String deviceId) throws IOException {
        this.appKey = apiKey;
        this.deviceId = deviceId;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.y = Util.a("timeout", TimeUnit.MILLISECONDS);
        clientBuilder.z = Util.a("timeout", TimeUnit.MILLISECONDS);
        client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("JUMP-APP-Key", apiKey)
                .addHeader("JUMP-Device-Id", deviceId)
                .addHeader("JUMP-Device-Name", ConversionHelper.getDeviceName())
                .addHeader("JUMP-SDK-Version", "2.6.1");

        // WebSocket schemes are resolved as their HTTP equivalents
        String url = "wss://platform.conversion.example/cable";
        // The scheme prefix is compared case-insensitively.
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // Rejects anything HttpUrl cannot parse before a request is built.
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        Request request = requestBuilder.url(httpUrl).build();

        RealWebSocket realWebSocket = new RealWebSocket(request, new WebSocketListener() {
            @Override
            public void a(final Response response) {
                Logger.log(Logger.LogTag.LIVECONSOLE, "open: " + response, Logger.LogLevel.DEBUG);
            }

            @Override
            public void a(final String text) {
                Logger.log(Logger.LogTag.LIVECONSOLE, "Message : " + text, Logger.LogLevel.DEBUG);
                try {
                    JSONObject main = new JSONObject(text);
                    // Messages with "type" are protocol control frames; messages with "message"
                    // carry an experiment payload.
                    if (main.has("type")) {
                        String type = main.getString("type");
                        switch (type) {
                            case "welcome":
                                // On welcome, subscribes to the live console channel. The
                                // identifier is a JSON document sent as a string value.
                                final JSONObject jsonObject = new JSONObject();
                                jsonObject.put("command", "subscribe");
                                new JSONObject().put("channel", "Conversion::LiveConsoleChannel");
                                jsonObject.put("identifier", "{\"channel\":\"Conversion::LiveConsoleChannel\",\"data\":{}}");
                                send(jsonObject.toString());
                                break;

                            case "confirm_subscription":
                                // Only confirmation is logged; other control types are ignored.
                                Logger.log(Logger.LogTag.LIVECONSOLE, "Connected to LiveConsole", Logger.LogLevel.PUBLIC);
                                break;
                        }
                    } else if (main.has("message")) {
                        JSONObject mainMessage = main.getJSONObject("message");

                        final Gson serializer = new Gson();
                        // A missing "message" or "experiment" key throws JSONException, which is
                        // caught below and only printed.
                        Experiment experiment = serializer.fromJson(
                                mainMessage.getJSONObject("experiment").toString(),
                                Experiment.class);

                        ConversionManager manager = ConversionManager.getInstance();
                        // The resolved variant replaces experimentConfig under any strategy;
                        // handlers are released and cleanup scheduled only under
                        // LiveConsoleStrategy.
                        manager.experimentConfig = manager.strategy.resolveVariant(experiment);
                        if (manager.strategy instanceof LiveConsoleStrategy) {
                            manager.releaseHandlers();
                            manager.scheduleCleanup();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void a(final WebSocket webSocket, final int code, final String reason) {
                Logger.log(Logger.LogTag.LIVECONSOLE, "Closing : " + code + " / " + reason, Logger.LogLevel.DEBUG);
                webSocket.a();
                // Each close starts its own HandlerThread and reconnects after 5000 ms (5 s)
                // through RetryTask, using the stored key and device id.
                HandlerThread handlerThread = new HandlerThread("WebSocketRetry");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.postDelayed(new RetryTask(LiveConsoleSocket.this), 5000);
            }

            @Override
            public void a(final Throwable t) {
                Logger.log(Logger.LogTag.LIVECONSOLE, "Failure: " + t.getMessage(), Logger.LogLevel.DEBUG);
                // A failure follows the same 5-second reconnect path as a close.
                HandlerThread handlerThread = new HandlerThread("WebSocketRetry");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.postDelayed(new RetryTask(LiveConsoleSocket.this), 5000);
            }

        }, new Random());

        // Upgrade the connection to a WebSocket over HTTP/1.1 only
        OkHttpClient.Builder socketClientBuilder = new OkHttpClient.Builder(client);
        EventListener eventListener = EventListener.NONE;
        if (eventListener == null) {
            throw new NullPointerException("eventListener == null");
        }
        socketClientBuilder.eventListenerFactory = EventListener.factory(eventListener);
        // Copies the HTTP/1-only list and checks it: HTTP/1.1 required, HTTP/1.0 and null
        // rejected, SPDY_3 removed.
        List<Protocol> protocols = new ArrayList<>(RealWebSocket.ONLY_HTTP1);
        if (!protocols.contains(Protocol.HTTP_1_1)) {
            throw new IllegalArgumentException("protocols doesn't contain http/1.1: " + protocols);
        }
        if (protocols.contains(Protocol.HTTP_1_0)) {
            throw new IllegalArgumentException("protocols must not contain http/1.0: " + protocols);
        }
        if (protocols.contains(null)) {
            throw new IllegalArgumentException("protocols must not contain null");
        }
        protocols.remove(Protocol.SPDY_3);
        socketClientBuilder.protocols = Collections.unmodifiableList(protocols);
        OkHttpClient socketClient = socketClientBuilder.build();
        int pingInterval = socketClient.pingInterval;
        // Standard WebSocket handshake headers; "13" is the protocol version from RFC 6455.
        Request upgradeRequest = realWebSocket.originalRequest.newBuilder()
                .header("Upgrade", "websocket")
                .header("Connection", "Upgrade")
                .header("Sec-WebSocket-Key", realWebSocket.key)
                .header("Sec-WebSocket-Version", "13")
                .build();
        realWebSocket.call = Internal.instance.newWebSocketCall(socketClient, upgradeRequest);
        // The handshake runs asynchronously, so connect returns before the socket is open; the
        // outcome arrives through the listener.
        realWebSocket.call.enqueue(new RealWebSocket$2(realWebSocket, upgradeRequest, pingInterval));
        webSocket = realWebSocket;
        // shutdown() still runs tasks that were already submitted and refuses only new ones.
        client.dispatcher.executorService().shutdown();
    }

    public void send(String text) {
        // Valid only after connect has assigned webSocket.
        webSocket.send(text);
    }

    public static ExperimentVariant createEvent(String experimentUID, String variableUID) {
        // Timestamps the event in UTC using the shared formatter.
        return new ExperimentVariant(experimentUID, variableUID, timestampFormat.format(System.currentTimeMillis()));
    }

    public enum EventType {
        EXPERIMENT_RECEIVED("experiment_received"),
        VISIT_VARIABLE("visit_variable"),
        VISIT_GOAL("visit_goal");

        EventType(String action) {
            this.action = action;
        }

        /**
         * Wire name of the event type.
         */
        public String action;
    }
}
