/*
 * Sets up process-wide services at start and can replay a saved login. onCreate initialises
 * SPUtils and OkGo first, since the rest of the app reads preferences and sends requests through
 * them. On API 24 and later it then turns default-network changes into sticky NetEvent posts.
 * login sends the stored credentials with the device UUID and model. On a "200" answer it stores
 * the token cookies, user id and token, then marks the user as logged in.
 */
package com.valbevan.rebate;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valbevan.rebate.base.SPData;
import com.valbevan.rebate.helper.SPUtils;
import com.valbevan.rebate.javabean.user.LoginBean;
import com.valbevan.rebate.utils.Util;
import com.valbevan.rebate.utils.netConnection.NetEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import okhttp3.Cookie;

public class RebateApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // SPUtils keeps its preferences in a static field that is null until init runs, so this
        // must come before any SPUtils call.
        SPUtils.init(this);
        OkGo.getInstance().init(this);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback exists only from API 24, so older devices never get a
        // NetEvent from here.
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // A sticky post keeps the latest NetEvent, so subscribers that register later
                    // still receive the current state.
                    EventBus.getDefault().postSticky(new NetEvent(true));
                }

                @Override
                public void onLost(Network network) {
                    EventBus.getDefault().postSticky(new NetEvent(false));
                }
            });
        }
    }

    /**
     * Logs in again with the saved user name and password; does nothing when none is saved.
     */
    public void login() {
        String userName = SPUtils.getStringData("username");
        String passWord = SPUtils.getStringData("password");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
            return;
        }
        OkGo.<String>post("https://m.rebate.example/api/user/login")
                .params("userName", userName)
                .params("passWord", passWord)
                .params("uuid", Util.getUUID(this))
                .params("device", Build.MODEL.replace(" ", "_"))
                .headers("User-Agent", "zm123AppAndroid")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // A different code ends here with nothing saved; a missing key throws
                            // JSONException, which is caught below with the same effect.
                            if (!"200".equals(object.getString("code"))) {
                                return;
                            }
                            LoginBean bean = JSON.parseObject(object.getString("data"), LoginBean.class);
                            StringBuilder sb = new StringBuilder();
                            for (Cookie cookie : OkGo.getInstance().getCookieJar().getCookieStore().getAllCookie()) {
                                if (cookie.toString().startsWith("token") && cookie.domain().contains("m.rebate.example")) {
                                    sb.append(cookie.toString());
                                }
                            }
                            SPData.saveCookie(RebateApplication.this, sb.toString());
                            SPUtils.saveData("usercode", bean.getUserId());
                            SPData.saveUserID(RebateApplication.this, bean.getUserId());
                            SPData.saveToken(RebateApplication.this, bean.getToken());
                            // Set last, so a failure in any step above leaves islogin as it was.
                            SPUtils.saveData("islogin", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
