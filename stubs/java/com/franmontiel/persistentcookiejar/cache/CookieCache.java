package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import okhttp3.Cookie;

/** Stand-in for PersistentCookieJar's CookieCache (the library is not served): the in-memory cookies. */
public interface CookieCache extends Iterable<Cookie> {
  void addAll(Collection<Cookie> cookies);

  void clear();
}
