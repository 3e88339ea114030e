package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;
import okhttp3.Cookie;

/** Stand-in for PersistentCookieJar's CookiePersistor (the library is not served): the stored cookies. */
public interface CookiePersistor {
  List<Cookie> loadAll();

  void saveAll(Collection<Cookie> cookies);

  void removeAll(Collection<Cookie> cookies);

  void clear();
}
