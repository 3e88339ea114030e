package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the Jump SDK's servers (jump/, pointed here by -Djump.server=http://127.0.0.1:PORT):
 * the conversion API (device registration, running experiments from stubs/data/jump-experiments.json,
 * metadata) and the insights upload. Posted events (accepted and refused) and metadata are
 * stored and can be read back with GET on the same paths.
 */
public final class JumpRoutes implements StubServer.Routes {

  private final JsonArray experiments;
  private final Set<String> installations = ConcurrentHashMap.newKeySet();
  private final List<JsonElement> events = new CopyOnWriteArrayList<>();
  private final List<JsonElement> refused = new CopyOnWriteArrayList<>();
  private final List<JsonElement> metadata = new CopyOnWriteArrayList<>();
  private final AtomicLong recordIds = new AtomicLong();

  public JumpRoutes() throws IOException {
    experiments = JsonParser.parseString(StubServer.readData("jump-experiments.json"))
        .getAsJsonObject().getAsJsonArray("experiments");
  }

  @Override
  public void register(StubServer server) {
    server.http().createContext("/conversion/experiments", this::experiments);
    server.http().createContext("/conversion/metadata", this::metadata);
    server.http().createContext("/v1/production/events", this::events);
  }

  private static boolean hasAppKey(HttpExchange ex) {
    String key = ex.getRequestHeaders().getFirst("Jump-App-Key");
    return key != null && !key.isEmpty();
  }

  /** POST: registers the device when it sends no known installation id, answers its variants. */
  private void experiments(HttpExchange ex) throws IOException {
    if (!ex.getRequestMethod().equals("POST")) {
      StubServer.sendJson(ex, 405, "{\"message\":\"POST only\"}");
      return;
    }
    JsonObject body = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
    if (!hasAppKey(ex) || !body.has("device")) {
      StubServer.sendJson(ex, 400, "{\"message\":\"app key and device required\"}");
      return;
    }
    String id = ex.getRequestHeaders().getFirst("Jump-Installation-Id");
    if (id == null || !installations.contains(id)) {
      id = UUID.randomUUID().toString();
      installations.add(id);
    }
    JsonObject out = new JsonObject();
    out.add("running", new JsonArray());
    out.add("finished", new JsonArray());
    for (JsonElement e : experiments) {
      JsonObject spec = e.getAsJsonObject();
      JsonArray variants = spec.getAsJsonArray("variants");
      // The same installation always lands in the same variant.
      String variant = variants.get(Math.floorMod(id.hashCode(), variants.size())).getAsString();
      JsonObject experiment = new JsonObject();
      experiment.addProperty("name", spec.get("name").getAsString());
      JsonObject v = new JsonObject();
      v.addProperty("name", variant);
      experiment.add("variant", v);
      experiment.add("variables", spec.get("variables"));
      experiment.add("goals", spec.get("goals"));
      out.getAsJsonArray(spec.get("status").getAsString()).add(experiment);
    }
    ex.getResponseHeaders().set("JUMP-Installation-Id", id);
    StubServer.sendJson(ex, 200, out.toString());
  }

  /** POST: stores the metadata; each entry without its ids is answered as an error. */
  private void metadata(HttpExchange ex) throws IOException {
    if (ex.getRequestMethod().equals("GET")) {
      StubServer.sendJson(ex, 200, toArray(metadata).toString());
      return;
    }
    String id = ex.getRequestHeaders().getFirst("Jump-Installation-Id");
    if (!hasAppKey(ex) || id == null || !installations.contains(id)) {
      StubServer.sendJson(ex, 401, "{\"message\":\"unknown installation\"}");
      return;
    }
    JsonObject body = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
    metadata.add(body);
    JsonObject out = new JsonObject();
    out.add("variants_uniques", errors(body, "variants", "uniques", "variant_id"));
    out.add("variants_repeats", errors(body, "variants", "repeats", "variant_id"));
    out.add("goals_uniques", errors(body, "goals", "uniques", "goal_id"));
    out.add("goals_repeats", errors(body, "goals", "repeats", "goal_id"));
    StubServer.sendJson(ex, 200, out.toString());
  }

  private static JsonArray errors(JsonObject body, String group, String list, String idField) {
    JsonArray result = new JsonArray();
    JsonObject g = body.has(group) && body.get(group).isJsonObject() ? body.getAsJsonObject(group) : null;
    if (g == null || !g.has(list) || !g.get(list).isJsonArray()) {
      return result;
    }
    for (JsonElement e : g.getAsJsonArray(list)) {
      JsonObject entry = e.getAsJsonObject();
      if (!entry.has(idField)) {
        JsonObject error = new JsonObject();
        error.add("device_at", entry.get("device_at"));
        JsonArray texts = new JsonArray();
        texts.add(idField + " missing");
        error.add("errors", texts);
        result.add(error);
      }
    }
    return result;
  }

  /**
   * POST: a JSON array of events; each is stored when it carries an event code, the app key of the
   * request and the id of a registered installation, and is answered per record in order.
   */
  private void events(HttpExchange ex) throws IOException {
    if (ex.getRequestMethod().equals("GET")) {
      JsonObject out = new JsonObject();
      out.add("accepted", toArray(events));
      out.add("refused", toArray(refused));
      StubServer.sendJson(ex, 200, out.toString());
      return;
    }
    if (!hasAppKey(ex)) {
      StubServer.sendJson(ex, 401, "{\"message\":\"missing app key\"}");
      return;
    }
    String key = ex.getRequestHeaders().getFirst("Jump-App-Key");
    JsonArray records = JsonParser.parseString(StubServer.body(ex)).getAsJsonArray();
    JsonArray responses = new JsonArray();
    int failed = 0;
    for (JsonElement e : records) {
      JsonObject record = e.getAsJsonObject();
      JsonObject meta = record.has("metadata") ? record.getAsJsonObject("metadata") : null;
      String error = null;
      if (!record.has("event") || meta == null) {
        error = "event and metadata required";
      } else if (!meta.has("JUMP-APP-KEY") || !key.equals(meta.get("JUMP-APP-KEY").getAsString())) {
        error = "app key does not match";
      } else if (!meta.has("deviceInfo") || !meta.getAsJsonObject("deviceInfo").has("deviceUdid")
          || !installations.contains(meta.getAsJsonObject("deviceInfo").get("deviceUdid").getAsString())) {
        error = "unknown installation";
      }
      JsonObject response = new JsonObject();
      if (error == null) {
        events.add(record);
        response.addProperty("RecordId", Long.toString(recordIds.incrementAndGet()));
      } else {
        failed++;
        refused.add(record);
        response.addProperty("ErrorCode", "InvalidArgumentException");
        response.addProperty("ErrorMessage", error);
      }
      responses.add(response);
    }
    JsonObject out = new JsonObject();
    out.addProperty("FailedRecordCount", failed);
    out.add("RequestResponses", responses);
    StubServer.sendJson(ex, 200, out.toString());
  }

  private static JsonArray toArray(List<JsonElement> list) {
    JsonArray array = new JsonArray();
    for (JsonElement e : list) {
      array.add(e);
    }
    return array;
  }
}
