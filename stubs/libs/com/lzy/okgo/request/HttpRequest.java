// Stand-in for OkGo's GET/POST request builders: params (query for GET, form for POST), headers, execute.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * OkGo returns separate GetRequest and PostRequest types from get and post; here one class with a
 * post flag serves both.
 */
public class HttpRequest<T> {
    private final String url;
    private final boolean post;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(String url, boolean post) { this.url = url; this.post = post; }

    public HttpRequest<T> params(String key, String value) { params.put(key, value == null ? "" : value); return this; }

    public HttpRequest<T> params(String key, int value) { return params(key, String.valueOf(value)); }

    public HttpRequest<T> headers(String key, String value) { headers.put(key, value == null ? "" : value.trim()); return this; }

    /**
     * Unlike OkGo, whose callbacks also get onStart and onFinish, this runs only onSuccess or
     * onError.
     */
    public void execute(final StringCallback cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request req;
        try {
            Request.Builder b = new Request.Builder().url(url);
            if (post) {
                FormBody.Builder f = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) f.add(e.getKey(), e.getValue());
                b.post(f.build());
            } else {
                HttpUrl.Builder u = b.build().url().newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) u.addQueryParameter(e.getKey(), e.getValue());
                b.url(u.build());
            }
            for (Map.Entry<String, String> e : headers.entrySet()) b.header(e.getKey(), e.getValue());
            req = b.build();
        } catch (RuntimeException e) {
            main.post(() -> cb.onError(new Response<String>(-1, null, e)));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> cb.onError(new Response<String>(-1, null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response r) {
                String body;
                try (ResponseBody rb = r.body()) {
                    body = rb == null ? "" : rb.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Response<String> res = new Response<>(r.code(), body, null);
                main.post(() -> { if (r.isSuccessful()) cb.onSuccess(res); else cb.onError(res); });
            }
        });
    }
}
