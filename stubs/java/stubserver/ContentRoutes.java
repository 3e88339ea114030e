package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the client's video CMS (brands, playlists, media, search, guide, OAuth token) and
 * for its TV-provider ("broadband") auth API. Serves the made-up catalogue in
 * stubs/data/content-catalogue.json and the provider lists in stubs/data/content-mvpd.json.
 * Credentials are accepted as they come; issued tokens expire and are checked. The broadband API
 * also signs in the accounts of content-mvpd.json, issues device activation codes (activated from
 * "another device" by POST /broadband/activate), lists the subscription product ids and keeps the
 * store purchases registered for each user.
 */
public final class ContentRoutes implements StubServer.Routes {

  private final Gson gson = new Gson();
  private final JsonObject catalogue;
  private final JsonObject mvpd;
  /** token -> expiry (ms since the epoch), for both APIs. */
  private final Map<String, Long> tokens = new ConcurrentHashMap<>();
  private final Map<String, String> streams = new ConcurrentHashMap<>();
  private final Map<String, Long> activeUsers = new ConcurrentHashMap<>();
  /** activation code -> its expiry and, once activated, the user. */
  private final Map<String, Code> codes = new ConcurrentHashMap<>();
  /** user id -> the store purchases registered for the user. */
  private final Map<String, List<JsonObject>> purchases = new ConcurrentHashMap<>();

  private static final class Code {
    final long expiry;
    volatile String userId;

    Code(long expiry) {
      this.expiry = expiry;
    }
  }

  public ContentRoutes() throws IOException {
    catalogue = JsonParser.parseString(StubServer.readData("content-catalogue.json")).getAsJsonObject();
    mvpd = JsonParser.parseString(StubServer.readData("content-mvpd.json")).getAsJsonObject();
  }

  @Override
  public void register(StubServer server) {
    server.http().createContext("/cms/", this::cms);
    server.http().createContext("/broadband/", this::broadband);
  }

  // ---- CMS ----

  private void cms(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> query = StubServer.query(ex);
    if (path.equals("/cms/brands")) {
      JsonObject out = new JsonObject();
      out.add("home", catalogue.get("home"));
      out.add("brands", catalogue.get("brands"));
      StubServer.sendJson(ex, 200, out.toString());
    } else if (path.equals("/cms/oauth/access_token") && ex.getRequestMethod().equals("POST")) {
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      // Only the "Basic " prefix is checked here. The client id and secret inside the header are
      // never decoded or compared. An OAuth 2.0 token endpoint must authenticate the client before
      // it issues a client_credentials token.
      if (auth == null || !auth.startsWith("Basic ")) {
        StubServer.sendJson(ex, 401, "{\"error\":\"invalid_client\"}");
      } else if (!"client_credentials".equals(query.get("grant_type"))) {
        StubServer.sendJson(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
      } else {
        StubServer.sendJson(ex, 200, issueToken(catalogue));
      }
    } else if (path.startsWith("/cms/playlists/")) {
      if (!hasPolicy(ex)) {
        return;
      }
      JsonObject list = catalogue.getAsJsonObject("playlists")
          .getAsJsonObject(path.substring("/cms/playlists/".length()));
      if (list == null) {
        StubServer.sendJson(ex, 404, "{\"error\":\"RESOURCE_NOT_FOUND\"}");
        return;
      }
      JsonArray videos = new JsonArray();
      int limit = limit(query);
      for (JsonElement id : list.getAsJsonArray("videos")) {
        JsonObject item = item(id.getAsString());
        if (item != null && videos.size() < limit) {
          videos.add(serve(item));
        }
      }
      JsonObject out = new JsonObject();
      out.addProperty("name", list.get("name").getAsString());
      out.addProperty("reference_id", path.substring("/cms/playlists/".length()));
      out.add("videos", videos);
      StubServer.sendJson(ex, 200, out.toString());
    } else if (path.startsWith("/cms/videos/")) {
      if (!hasPolicy(ex)) {
        return;
      }
      JsonObject item = item(path.substring("/cms/videos/".length()));
      if (item == null) {
        StubServer.sendJson(ex, 404, "{\"error\":\"VIDEO_NOT_FOUND\"}");
      } else {
        StubServer.sendJson(ex, 200, serve(item).toString());
      }
    } else if (path.equals("/cms/search")) {
      if (!bearer(ex)) {
        return;
      }
      List<JsonObject> found = new ArrayList<>();
      List<String> clauses = clauses(query.getOrDefault("q", ""));
      for (JsonElement e : catalogue.getAsJsonArray("items")) {
        if (matches(e.getAsJsonObject(), clauses)) {
          found.add(e.getAsJsonObject());
        }
      }
      String sort = query.get("sort");
      if (sort != null && !sort.isEmpty()) {
        boolean desc = sort.startsWith("-");
        String field = desc ? sort.substring(1) : sort;
        Comparator<JsonObject> byField = Comparator.comparing(o -> String.valueOf(field(o, field)));
        found.sort(desc ? byField.reversed() : byField);
      }
      JsonArray out = new JsonArray();
      for (JsonObject o : found) {
        if (out.size() < limit(query)) {
          out.add(serve(o));
        }
      }
      StubServer.sendJson(ex, 200, out.toString());
    } else if (path.startsWith("/cms/guide/") && path.endsWith(".tsv.json")) {
      String code = path.substring("/cms/guide/".length(), path.length() - ".tsv.json".length());
      JsonObject guide = catalogue.getAsJsonObject("guide").getAsJsonObject(code);
      if (guide == null) {
        StubServer.sendJson(ex, 404, "{\"error\":\"no guide\"}");
        return;
      }
      // Offsets are seconds from the start of the current UTC day: a day of schedule, always fresh.
      long dayStart = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
      JsonObject out = guide.deepCopy();
      for (Map.Entry<String, JsonElement> s : out.getAsJsonObject("schedule").entrySet()) {
        for (JsonElement entry : s.getValue().getAsJsonObject().getAsJsonArray("entries")) {
          JsonObject o = entry.getAsJsonObject();
          o.addProperty("unix", dayStart + o.remove("offset").getAsLong());
        }
      }
      StubServer.sendJson(ex, 200, out.toString());
    } else {
      StubServer.sendJson(ex, 404, "{\"error\":\"not found\"}");
    }
  }

  private JsonObject item(String id) {
    for (JsonElement e : catalogue.getAsJsonArray("items")) {
      if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
        return e.getAsJsonObject();
      }
    }
    return null;
  }

  /** The item as the CMS sends it: images, text tracks and (for playable items) media sources. */
  private JsonObject serve(JsonObject item) {
    JsonObject o = item.deepCopy();
    String id = o.get("id").getAsString();
    JsonObject media = catalogue.getAsJsonObject("media");
    if (o.has("thumbnail")) {
      JsonObject thumb = new JsonObject();
      thumb.add("src", o.get("thumbnail"));
      JsonObject images = new JsonObject();
      images.add("thumbnail", thumb);
      o.add("images", images);
    }
    if (!"SeriesParent".equals(field(o, "content_type"))) {
      JsonObject track = new JsonObject();
      track.addProperty("src", String.format(media.get("captions").getAsString(), id));
      JsonArray tracks = new JsonArray();
      tracks.add(track);
      o.add("text_tracks", tracks);
      JsonObject widevine = new JsonObject();
      widevine.add("license_url", media.get("license"));
      JsonObject keySystems = new JsonObject();
      keySystems.add("com.widevine.alpha", widevine);
      JsonObject dash = new JsonObject();
      dash.addProperty("type", "application/dash+xml");
      dash.addProperty("src", String.format(media.get("dash").getAsString(), id));
      dash.add("key_systems", keySystems);
      JsonObject mp4 = new JsonObject();
      mp4.addProperty("type", "video/mp4");
      mp4.addProperty("src", String.format(media.get("mp4").getAsString(), id));
      JsonArray sources = new JsonArray();
      sources.add(mp4);
      sources.add(dash);
      o.add("sources", sources);
    }
    return o;
  }

  /** Splits q ("+a:b +c:\"d e\" +text") into clauses, keeping quoted values whole. */
  static List<String> clauses(String q) {
    List<String> out = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    boolean quoted = false;
    for (char c : q.toCharArray()) {
      if (c == '"') {
        quoted = !quoted;
      } else if (c == ' ' && !quoted) {
        if (cur.length() > 0) {
          out.add(cur.toString());
        }
        cur.setLength(0);
      } else if (!(c == '+' && cur.length() == 0)) {
        cur.append(c);
      }
    }
    if (cur.length() > 0) {
      out.add(cur.toString());
    }
    return out;
  }

  private static boolean matches(JsonObject item, List<String> clauses) {
    for (String clause : clauses) {
      int colon = clause.indexOf(':');
      if (colon < 0) {
        // Free text: name, description or series name contains it.
        String text = clause.toLowerCase();
        boolean hit = false;
        for (String f : new String[] {"name", "description", "series_name"}) {
          Object v = field(item, f);
          hit |= v != null && v.toString().toLowerCase().contains(text);
        }
        if (!hit) {
          return false;
        }
        continue;
      }
      String name = clause.substring(0, colon);
      String want = clause.substring(colon + 1);
      Object have = field(item, name);
      long now = Instant.now().getEpochSecond();
      if (want.startsWith("..") || want.endsWith("..")) {
        // A schedule window; an item without one is always available.
        if (have != null) {
          long t = Instant.parse(have.toString()).getEpochSecond();
          if (want.startsWith("..") ? t > now : t < now) {
            return false;
          }
        }
      } else if (!want.isEmpty() // an empty value ("+channel:") filters nothing
          && (have == null || !have.toString().equalsIgnoreCase(want))) {
        return false;
      }
    }
    return true;
  }

  /** A top-level, custom_fields or dotted (schedule.starts_at) field as text, or null. */
  private static Object field(JsonObject item, String name) {
    JsonElement e = item;
    for (String part : name.split("\\.")) {
      JsonObject o = e.getAsJsonObject();
      e = o.has(part) ? o.get(part)
          : o.has("custom_fields") ? o.getAsJsonObject("custom_fields").get(part) : null;
      if (e == null || e.isJsonNull()) {
        return null;
      }
    }
    return e.isJsonPrimitive() ? e.getAsString() : e;
  }

  private static int limit(Map<String, String> query) {
    String l = query.get("limit");
    return l == null || l.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(l);
  }

  private static boolean hasPolicy(HttpExchange ex) throws IOException {
    String policy = ex.getRequestHeaders().getFirst("BCOV-Policy");
    if (policy == null || policy.isEmpty()) {
      StubServer.sendJson(ex, 401, "{\"error\":\"policy key required\"}");
      return false;
    }
    return true;
  }

  private static Map<String, String> form(String body) throws IOException {
    Map<String, String> out = new java.util.HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        out.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return out;
  }

  private String issueToken(JsonObject data) {
    long lifetime = data.get("tokenLifetimeSeconds").getAsLong();
    String token = UUID.randomUUID().toString();
    tokens.put(token, System.currentTimeMillis() + lifetime * 1000L);
    JsonObject out = new JsonObject();
    out.addProperty("access_token", token);
    out.addProperty("expires_in", lifetime);
    return out.toString();
  }

  /** Answers 401 and returns false unless a live issued bearer token is sent. */
  private boolean bearer(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    Long expiry = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    if (expiry == null || expiry < System.currentTimeMillis()) {
      StubServer.sendJson(ex, 401, "{\"error\":\"invalid_token\"}");
      return false;
    }
    return true;
  }

  // ---- TV-provider auth ----

  private void broadband(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String lower = path.toLowerCase();
    String[] parts = path.split("/");
    if (lower.equals("/broadband/token") && ex.getRequestMethod().equals("POST")) {
      Map<String, String> form = form(StubServer.body(ex));
      // Only grant_type is read from the form; the username and password are ignored, so any pair
      // gets a token. An OAuth 2.0 password grant must validate the resource owner's credentials
      // before it issues one.
      if (!"password".equals(form.get("grant_type"))) {
        StubServer.sendJson(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
      } else {
        StubServer.sendJson(ex, 200, issueToken(mvpd));
      }
      return;
    }
    if (lower.equals("/broadband/activate") && ex.getRequestMethod().equals("GET")) {
      // The activation web page itself (the app's Activate opens it): a plain form for the POST below.
      StubServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><form method=\"post\" action=\"/broadband/activate\">"
          + "<label>Code <input name=\"code\"></label><label>Username <input name=\"username\"></label>"
          + "<label>Password <input type=\"password\" name=\"password\"></label><button type=\"submit\">Activate</button></form></body></html>");
      return;
    }
    if (lower.equals("/broadband/activate") && ex.getRequestMethod().equals("POST")) {
      // What the user does on the activation web page from another device: signs in, enters the code.
      Map<String, String> form = form(StubServer.body(ex));
      String userId = account(form.get("username"), form.get("password"));
      Code code = codes.get(String.valueOf(form.get("code")).toUpperCase());
      if (userId == null) {
        StubServer.sendJson(ex, 401, "{\"error\":\"invalid_grant\"}");
      } else if (code == null || code.expiry < System.currentTimeMillis()) {
        StubServer.sendJson(ex, 404, "{\"error\":\"unknown or expired code\"}");
      } else {
        code.userId = userId;
        StubServer.sendJson(ex, 200, "{\"status\":\"activated\"}");
      }
      return;
    }
    if (!bearer(ex)) {
      return;
    }
    if (lower.equals("/broadband/api/v2/services/getcountries")) {
      StubServer.sendJson(ex, 200, mvpd.get("countries").toString());
    } else if (lower.startsWith("/broadband/api/v2/services/getmvpdlist/") && parts.length == 8) {
      JsonArray out = new JsonArray();
      for (JsonElement e : mvpd.getAsJsonArray("mvpds")) {
        if (e.getAsJsonObject().get("CountryID").getAsString().equals(parts[6])) {
          out.add(e);
        }
      }
      StubServer.sendJson(ex, 200, out.toString());
    } else if (lower.equals("/broadband/api/v2/services/authorize")) {
      Map<?, ?> body = gson.fromJson(StubServer.body(ex), Map.class);
      Object mvpdId = body == null ? null : body.get("MvpdId");
      // A known provider, or a user for whom a store purchase is registered.
      boolean known = body != null && purchases.containsKey(String.valueOf(body.get("UserId")));
      for (JsonElement e : mvpd.getAsJsonArray("mvpds")) {
        known |= mvpdId != null && e.getAsJsonObject().get("ID").getAsString().equals(mvpdId.toString());
      }
      JsonObject out = new JsonObject();
      out.addProperty("ValidationType", known ? "Authorized" : "NotAuthorized");
      if (known) {
        String stream = UUID.randomUUID().toString();
        streams.put(stream, String.valueOf(body.get("MediaId")));
        out.addProperty("StreamId", stream);
      }
      StubServer.sendJson(ex, 200, out.toString());
    } else if (lower.startsWith("/broadband/api/v1/services/setuseractive/") && parts.length == 7) {
      activeUsers.put(parts[6], System.currentTimeMillis());
      StubServer.send(ex, 200, "text/plain; charset=utf-8", "OK");
    } else if (lower.startsWith("/broadband/api/v1/services/setendstreamtime/") && parts.length == 7) {
      boolean ended = streams.remove(parts[6]) != null;
      StubServer.sendJson(ex, ended ? 200 : 404, "{\"status\":\"" + (ended ? "ended" : "unknown") + "\"}");
    } else if (lower.equals("/broadband/api/v1/services/signin") && ex.getRequestMethod().equals("POST")) {
      Map<String, String> form = form(StubServer.body(ex));
      String userId = account(form.get("username"), form.get("password"));
      StubServer.sendJson(ex, userId == null ? 401 : 200,
          userId == null ? "{\"error\":\"invalid_grant\"}" : "{\"user_id\":\"" + userId + "\"}");
    } else if (lower.equals("/broadband/api/v1/services/activationcode") && ex.getRequestMethod().equals("POST")) {
      long seconds = mvpd.get("activationCodeSeconds").getAsLong();
      String code;
      do {
        code = newCode();
      } while (codes.putIfAbsent(code, new Code(System.currentTimeMillis() + seconds * 1000L)) != null);
      StubServer.sendJson(ex, 200, "{\"code\":\"" + code + "\",\"expires_in\":" + seconds + "}");
    } else if (lower.startsWith("/broadband/api/v1/services/activationcode/") && parts.length == 7) {
      Code code = codes.get(parts[6]);
      if (code == null) {
        StubServer.sendJson(ex, 404, "{\"error\":\"unknown code\"}");
        return;
      }
      JsonObject out = new JsonObject();
      out.addProperty("code", parts[6]);
      out.addProperty("status", code.userId != null ? "activated"
          : code.expiry < System.currentTimeMillis() ? "expired" : "pending");
      out.addProperty("user_id", code.userId);
      StubServer.sendJson(ex, 200, out.toString());
    } else if (lower.equals("/broadband/api/v1/services/getproducts")) {
      StubServer.sendJson(ex, 200, mvpd.get("products").toString());
    } else if (lower.startsWith("/broadband/api/v1/services/registerpurchase/") && parts.length == 7
        && ex.getRequestMethod().equals("POST")) {
      registerPurchase(ex, parts[6].toLowerCase(), form(StubServer.body(ex)));
    } else if (lower.startsWith("/broadband/api/v1/services/getpurchases/") && parts.length == 7) {
      StubServer.sendJson(ex, 200, gson.toJson(purchases.getOrDefault(parts[6], new ArrayList<>())));
    } else {
      StubServer.sendJson(ex, 404, "{\"error\":\"not found\"}");
    }
  }

  /** The user id of the account with these credentials, or null. */
  private String account(String username, String password) {
    for (JsonElement e : mvpd.getAsJsonArray("accounts")) {
      JsonObject a = e.getAsJsonObject();
      if (a.get("username").getAsString().equals(username) && a.get("password").getAsString().equals(password)) {
        return a.get("userId").getAsString();
      }
    }
    return null;
  }

  private static String newCode() {
    String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    StringBuilder code = new StringBuilder();
    java.util.Random random = new java.security.SecureRandom();
    for (int i = 0; i < 6; i++) {
      code.append(letters.charAt(random.nextInt(letters.length())));
    }
    return code.toString();
  }

  /** Google: user_id, product_id (a listed product) and purchase_token; Amazon: user_id and receipt_id. */
  private void registerPurchase(HttpExchange ex, String store, Map<String, String> form) throws IOException {
    String[] required = store.equals("google") ? new String[] {"user_id", "product_id", "purchase_token"}
        : store.equals("amazon") ? new String[] {"user_id", "receipt_id"} : null;
    if (required == null) {
      StubServer.sendJson(ex, 404, "{\"error\":\"unknown store\"}");
      return;
    }
    JsonObject purchase = new JsonObject();
    purchase.addProperty("store", store);
    for (String field : required) {
      String value = form.get(field);
      if (value == null || value.isEmpty()) {
        StubServer.sendJson(ex, 400, "{\"error\":\"missing " + field + "\"}");
        return;
      }
      purchase.addProperty(field, value);
    }
    if (store.equals("google") && !mvpd.getAsJsonArray("products").contains(purchase.get("product_id"))) {
      StubServer.sendJson(ex, 400, "{\"error\":\"unknown product\"}");
      return;
    }
    if (form.get("amazon_user_id") != null) {
      purchase.addProperty("amazon_user_id", form.get("amazon_user_id"));
    }
    purchases.computeIfAbsent(form.get("user_id"), u -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(purchase);
    StubServer.sendJson(ex, 200, "{\"status\":\"registered\"}");
  }
}
