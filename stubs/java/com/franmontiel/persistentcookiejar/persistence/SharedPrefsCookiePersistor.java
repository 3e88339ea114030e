/*
 * Loading rebuilds each cookie by parsing its stored text against the origin cut from its key,
 * skipping any that parse rejects; the library instead stores and decodes a serialized cookie.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (the library is not served): each
 * cookie is kept in the SharedPreferences file "CookiePersistence" as its Set-Cookie text, under
 * its origin, path and name.
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {
  private final SharedPreferences preferences;

  public SharedPrefsCookiePersistor(Context context) {
    preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
  }

  private static String key(Cookie cookie) {
    return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
  }

  @Override
  public List<Cookie> loadAll() {
    List<Cookie> cookies = new ArrayList<>();
    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      String origin = entry.getKey().substring(0, entry.getKey().lastIndexOf('|'));
      HttpUrl url = HttpUrl.parse(origin);
      Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
      if (cookie != null) {
        cookies.add(cookie);
      }
    }
    return cookies;
  }

  @Override
  public void saveAll(Collection<Cookie> cookies) {
    SharedPreferences.Editor editor = preferences.edit();
    for (Cookie cookie : cookies) {
      editor.putString(key(cookie), cookie.toString());
    }
    editor.commit();
  }

  @Override
  public void removeAll(Collection<Cookie> cookies) {
    SharedPreferences.Editor editor = preferences.edit();
    for (Cookie cookie : cookies) {
      editor.remove(key(cookie));
    }
    editor.commit();
  }

  @Override
  public void clear() {
    preferences.edit().clear().commit();
  }
}
