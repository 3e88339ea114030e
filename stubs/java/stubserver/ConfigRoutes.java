package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for the remote-config server the app core polls (FLIConfigManager):
 * GET /config/<publisher>/<platform>.json and GET /config/<name>.json serve the data file
 * stubs/data/config-<publisher>-<platform>.json or config-<name>.json as {"shared": {...}};
 * any other path, or a missing file, is a 404.
 * GET /license stands in for the licence server: it always refuses (403), whatever is asked.
 */
public final class ConfigRoutes implements StubServer.Routes {

  @Override
  public void register(StubServer server) {
    server.http().createContext("/config/", this::config);
    server.http().createContext("/license", this::license);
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
