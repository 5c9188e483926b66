// Stand-in for OkGo's cookie store: cookies in memory per host, a new one replaces the same name, expired ones dropped.
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * This is a concrete in-memory class, whereas OkGo's CookieStore is an interface with memory,
 * SharedPreferences and database implementations.
 */
public class CookieStore {
    private final Map<String, List<Cookie>> byHost = new HashMap<>();

    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> list = byHost.get(url.host());
        if (list == null) byHost.put(url.host(), list = new ArrayList<>());
        for (Cookie c : cookies) {
            for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) if (it.next().name().equals(c.name())) it.remove();
            list.add(c);
        }
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        for (Cookie c : getAllCookie()) if (c.matches(url)) out.add(c);
        return out;
    }

    public synchronized List<Cookie> getAllCookie() {
        long now = System.currentTimeMillis();
        List<Cookie> out = new ArrayList<>();
        for (List<Cookie> list : byHost.values()) {
            for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
                Cookie c = it.next();
                if (c.expiresAt() <= now) it.remove(); else out.add(c);
            }
        }
        return out;
    }
}
