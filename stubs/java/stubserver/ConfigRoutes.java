package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the remote-config server the app core polls (FLIConfigManager):
 * GET /config/<publisher>/<platform>.json and GET /config/<name>.json serve the data file
 * stubs/data/config-<publisher>-<platform>.json or config-<name>.json as {"shared": {...}};
 * any other path, or a missing file, is a 404.
 * GET /license stands in for the licence server: it always refuses (403), whatever is asked.
 * POST /ga/batch stands in for Google Analytics' batch endpoint: each line of the body is one
 * form-encoded hit, kept in order; GET /ga/hits lists the hits received as JSON objects.
 */
public final class ConfigRoutes implements StubServer.Routes {

  @Override
  public void register(StubServer server) {
    server.http().createContext("/config/", this::config);
    server.http().createContext("/license", this::license);
    server.http().createContext("/ga/", this::analytics);
  }

  private final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

  private void analytics(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (path.equals("/ga/batch") && ex.getRequestMethod().equals("POST")) {
      for (String line : StubServer.body(ex).split("\n")) {
        Map<String, String> hit = new LinkedHashMap<>();
        for (String pair : line.split("&")) {
          int eq = pair.indexOf('=');
          if (eq > 0) {
            hit.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
          }
        }
        // a hit needs its version, tracking id and type, as the batch endpoint asks
        if (hit.containsKey("v") && hit.containsKey("tid") && hit.containsKey("t")) {
          hits.add(hit);
        }
      }
      StubServer.send(ex, 200, "image/gif", "");
    } else if (path.equals("/ga/hits") && ex.getRequestMethod().equals("GET")) {
      StubServer.sendJson(ex, 200, new Gson().toJson(hits));
    } else {
      StubServer.send(ex, 404, "text/plain", "no such route");
    }
  }

  private void license(HttpExchange ex) throws IOException {
    JsonObject answer = new JsonObject();
    answer.addProperty("licensed", false);
    answer.addProperty("app", StubServer.query(ex).getOrDefault("app", ""));
    StubServer.sendJson(ex, 403, answer.toString());
  }

  private void config(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath().substring("/config/".length());
    if (!ex.getRequestMethod().equals("GET") || !path.endsWith(".json") || !path.matches("[a-z0-9_.\\-/ %]+")
        || path.contains("..")) {
      StubServer.send(ex, 404, "text/plain", "no such config");
      return;
    }
    String name = "config-" + path.replace("%20", "-").replace(' ', '-').replace('/', '-');
    Path file = StubServer.dataDir().resolve(name);
    if (!Files.isRegularFile(file)) {
      StubServer.send(ex, 404, "text/plain", "no such config: " + path);
      return;
    }
    StubServer.sendJson(ex, 200, StubServer.readData(name));
  }
}
