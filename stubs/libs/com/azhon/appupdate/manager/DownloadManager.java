// Stand-in for appupdate's DownloadManager: fetches the APK through OkGo's client into the cache dir, then notifies.
package com.azhon.appupdate.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import com.lzy.okgo.OkGo;
import java.io.File;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public class DownloadManager {
    private static final String CHANNEL = "apk_download";
    private final Context context;
    private String apkName = "update.apk";
    private String apkUrl;
    private int smallIcon = android.R.drawable.stat_sys_download_done;

    private DownloadManager(Context context) { this.context = context.getApplicationContext(); }

    public static DownloadManager getInstance(Context context) { return new DownloadManager(context); }

    public DownloadManager setApkName(String apkName) { this.apkName = apkName; return this; }

    public DownloadManager setApkUrl(String apkUrl) { this.apkUrl = apkUrl; return this; }

    public DownloadManager setShowNewerToast(boolean show) { return this; }

    public DownloadManager setSmallIcon(int smallIcon) { this.smallIcon = smallIcon; return this; }

    public void download() {
        final File file = new File(context.getCacheDir(), apkName);
        final Handler main = new Handler(Looper.getMainLooper());
        Request req;
        try {
            req = new Request.Builder().url(apkUrl).build();
        } catch (RuntimeException e) {
            main.post(() -> tell(false));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { main.post(() -> tell(false)); }

            @Override
            public void onResponse(Call call, Response r) {
                boolean ok = false;
                try (ResponseBody body = r.body()) {
                    if (r.isSuccessful() && body != null) {
                        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) { sink.writeAll(body.source()); }
                        ok = true;
                    }
                } catch (IOException e) {
                    file.delete();
                }
                final boolean done = ok;
                main.post(() -> tell(done));
            }
        });
    }

    private void tell(boolean ok) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        nm.notify(CHANNEL.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(smallIcon)
                .setContentTitle(apkName)
                .setContentText(ok ? "下载完成" : "下载失败")
                .setAutoCancel(true)
                .build());
    }
}
