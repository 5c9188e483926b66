// Stand-in for OkGo's client: requests through one OkHttpClient with an in-memory cookie store;
// with -Drebate.backend=http://host:port every request goes there (Host header and cookies keep the original URL).
package com.lzy.okgo;

import android.app.Application;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.request.HttpRequest;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final CookieJarImpl cookieJar = new CookieJarImpl(new CookieStore());
    private final OkHttpClient client;

    private OkGo() {
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request req = chain.request();
            HttpUrl url = req.url();
            Request.Builder b = req.newBuilder();
            List<Cookie> cs = cookieJar.loadForRequest(url);
            if (!cs.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Cookie c : cs) sb.append(sb.length() > 0 ? "; " : "").append(c.name()).append('=').append(c.value());
                b.header("Cookie", sb.toString());
            }
            HttpUrl to = HttpUrl.parse(System.getProperty("rebate.backend", ""));
            if (to != null) {
                b.url(url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build());
                b.header("Host", url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port());
            }
            Response r = chain.proceed(b.build());
            cookieJar.saveFromResponse(url, Cookie.parseAll(url, r.headers()));
            return r;
        }).build();
    }

    public static OkGo getInstance() { return INSTANCE; }

    /**
     * The Application is ignored here, while OkGo's own init keeps it as the context that the
     * library later needs.
     */
    public OkGo init(Application app) { return this; } // the client is built once, with the instance

    public OkHttpClient getOkHttpClient() { return client; }

    public CookieJarImpl getCookieJar() { return cookieJar; }

    public static <T> HttpRequest<T> get(String url) { return new HttpRequest<>(url, false); }

    public static <T> HttpRequest<T> post(String url) { return new HttpRequest<>(url, true); }
}
