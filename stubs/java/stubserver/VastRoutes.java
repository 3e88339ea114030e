package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the ad server the client's AdPresenter/VastService call. VAST documents come from
 * stubs/data/vast-*.xml, with {base} replaced by this server's address:
 *   GET /vast/inline        one linear ad (media, impression, error and tracking URLs)
 *   GET /vast/wrapper       a Wrapper whose VASTAdTagURI leads to /vast/inline; ?hops=N chains
 *                           N wrappers before the inline ad
 *   GET /vast/no-ad         an empty VAST (no ad for this break)
 * Every tag request (path and filled-in macros) and every tracking ping (GET /vast/track/<event>)
 * is recorded; GET /vast/requests and GET /vast/pings answer them as JSON lists, in order.
 *   GET /vast/media/<name>  the ad's media file (a placeholder body; the player stand-in takes its
 *                           length from the URL's ?duration=<seconds>)
 */
public final class VastRoutes implements StubServer.Routes {

  private final List<String> requests = new CopyOnWriteArrayList<>();
  private final List<String> pings = new CopyOnWriteArrayList<>();
  private StubServer server;

  @Override
  public void register(StubServer server) {
    this.server = server;
    server.http().createContext("/vast/inline", ex -> tag(ex, "vast-inline.xml", null));
    server.http().createContext("/vast/no-ad", ex -> tag(ex, "vast-no-ad.xml", null));
    server.http().createContext("/vast/wrapper", this::wrapper);
    server.http().createContext("/vast/track/", this::track);
    server.http().createContext("/vast/media/", this::media);
    server.http().createContext("/vast/requests", ex -> list(ex, requests));
    server.http().createContext("/vast/pings", ex -> list(ex, pings));
  }

  private void wrapper(HttpExchange ex) throws IOException {
    String hops = StubServer.query(ex).get("hops");
    int left = hops == null || hops.isEmpty() ? 1 : Integer.parseInt(hops);
    String next = left > 1 ? "/vast/wrapper?hops=" + (left - 1) : "/vast/inline";
    tag(ex, "vast-wrapper.xml", next);
  }

  private void tag(HttpExchange ex, String file, String next) throws IOException {
    requests.add(ex.getRequestURI().toString());
    String xml = StubServer.readData(file).replace("{base}", server.baseUrl());
    if (next != null) {
      xml = xml.replace("{next}", server.baseUrl() + next);
    }
    StubServer.send(ex, 200, "application/xml; charset=utf-8", xml);
  }

  private void track(HttpExchange ex) throws IOException {
    String event = ex.getRequestURI().getPath().substring("/vast/track/".length());
    pings.add(event);
    StubServer.send(ex, 200, "text/plain", "");
  }

  private void media(HttpExchange ex) throws IOException {
    StubServer.send(ex, 200, "video/mp4", "ad media placeholder");
  }

  private static void list(HttpExchange ex, List<String> items) throws IOException {
    JsonArray out = new JsonArray();
    for (String item : items) {
      out.add(item);
    }
    JsonObject body = new JsonObject();
    body.add("items", out);
    StubServer.sendJson(ex, 200, body.toString());
  }
}
