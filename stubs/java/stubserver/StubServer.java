package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app, its analytics SDK and its ad code call (content, auth,
 * remote config, analytics, ads). One JDK HttpServer on the loopback address; each group of
 * routes lives in its own class and registers itself in {@link #StubServer(int)}.
 * Data files are read from stubs/data (or the folder named by the system property stub.data).
 */
public final class StubServer {

  /** The port the bundled config and the SDK setting point at. */
  public static final int DEFAULT_PORT = 18080;

  /** A group of routes. */
  public interface Routes {
    void register(StubServer server);
  }

  private final HttpServer http;

  public StubServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.setExecutor(Executors.newFixedThreadPool(4));
    // Each route group adds its contexts here.
    new JumpRoutes().register(this);
    new ContentRoutes().register(this);
    new ConfigRoutes().register(this);
    new VastRoutes().register(this);
  }

  public HttpServer http() {
    return http;
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + port();
  }

  public StubServer start() {
    http.start();
    return this;
  }

  public void stop() {
    http.stop(0);
    ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
  }

  // ---- helpers shared by the route groups ----

  public static Path dataDir() {
    String dir = System.getProperty("stub.data");
    if (dir != null) {
      return Paths.get(dir);
    }
    Path here = Paths.get("stubs", "data");
    return Files.isDirectory(here) ? here : Paths.get("..", "stubs", "data");
  }

  public static String readData(String name) throws IOException {
    return new String(Files.readAllBytes(dataDir().resolve(name)), StandardCharsets.UTF_8);
  }

  public static String body(HttpExchange exchange) throws IOException {
    InputStream in = exchange.getRequestBody();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  public static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> result = new LinkedHashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    if (raw == null || raw.isEmpty()) {
      return result;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      try {
        result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
      } catch (java.io.UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }
    return result;
  }

  public static void send(HttpExchange exchange, int status, String contentType, String text)
      throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
    send(exchange, status, "application/json; charset=utf-8", json);
  }

  /** Runs the server until the process is stopped: java stubserver.StubServer [port] */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    StubServer server = new StubServer(port).start();
    System.out.println("stub server on " + server.baseUrl());
  }
}
