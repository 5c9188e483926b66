/*
 * Runs a settings screen that shows the image cache size, current version and update state, and
 * the phone-binding and password status, and routes each row tap to another screen or action.
 * Update data lives in static fields of IDatas.SharedPreferences, so a remote version fetched once
 * in the process is reused and the network fetch is skipped. compareVersion sets isUpdate, which
 * the version row reads to choose between the update dialog and a toast. Each onResume re-queries
 * phone and password status into dataBean and bindphone, which later taps forward. Cache clearing
 * and APK download both wait for a storage permission grant.
 */
package com.valbevan.rebate.activity.setting;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.azhon.appupdate.manager.DownloadManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valbevan.rebate.R;
import com.valbevan.rebate.activity.LoginActivity;
import com.valbevan.rebate.activity.webview.WebviewActivity;
import com.valbevan.rebate.base.Consts;
import com.valbevan.rebate.base.SPData;
import com.valbevan.rebate.helper.SPUtils;
import com.valbevan.rebate.javabean.index.AppUpdateBean;
import com.valbevan.rebate.javabean.user.CheckPhoneAndPassBean;
import com.valbevan.rebate.utils.AppUtils;
import com.valbevan.rebate.utils.GetFileSizeUtil;
import com.valbevan.rebate.utils.IDatas;
import com.valbevan.rebate.utils.LogUtils;
import com.valbevan.rebate.utils.ToastUtil;
import com.valbevan.rebate.view.ViewDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {
    /**
     * Property keys looked up in the system build.prop by isMIUI; the presence of any one of them
     * is enough for a true result.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    @BindView(R.id.tv_img_cache)
    TextView tv_img_cache;//缓存
    @BindView(R.id.tv_app_ver_new)
    TextView tv_app_ver_new;//是否更新
    @BindView(R.id.tv_setting_ver)
    TextView tv_setting_ver;//当前版本号
    /**
     * Shown only while the "islogin" preference is true, as set in initData.
     */
    @BindView(R.id.btn_setting_logout)
    Button btn_setting_logout;
    /**
     * Replaced with a new ViewDialog on each showUpdateDialog call.
     */
    private ViewDialog dialog;//更新弹窗
    /**
     * Copied from the static update fields in initData; url and desc are refreshed again after a
     * successful fetch, because the version-row tap passes these copies to the dialog.
     */
    private String ver, code, url, desc;
    /**
     * Stays false until compareVersion runs, so a tap on the version row before the fetch returns,
     * or after it fails, shows the "already latest" toast.
     */
    private boolean isUpdate = false;//是否需要更新
    @BindView(R.id.tv_set_pass_info)
    TextView tv_set_pass_info;//查看密码信息
    @BindView(R.id.tv_bind_phone_num)
    TextView tv_bind_phone_num;//是否绑定手机号
    /**
     * Null until checkPhoneAndPass succeeds, then "1" or "0"; forwarded as the "type" extra to the
     * phone-binding screen.
     */
    private String bindphone;
    /**
     * Null until the check request succeeds; the password tap treats null like pwd != 1 and sends
     * type "0".
     */
    CheckPhoneAndPassBean dataBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run after setContentView, because the bound views are looked up in
        // the inflated layout; initData then writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        initData();
    }

    //获取更新信息
    private void initData() {
        // Any failure while sizing the directory is only printed, and the cache label keeps its
        // layout text.
        try {
            File file = new File(IDatas.APP_PIC_STORAGE_PATH);
            long size = GetFileSizeUtil.getFileSize(file);
            tv_img_cache.setText(GetFileSizeUtil.formatFileSize(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These are static fields, so values stored by an earlier getUpdateData call in this
        // process are already present here.
        ver = IDatas.SharedPreferences.APK_VERSION;
        code = IDatas.SharedPreferences.APK_CODE;
        url = IDatas.SharedPreferences.APK_URL;
        desc = IDatas.SharedPreferences.APK_DESC;
        //为空时默认为1
        if (code.trim().length() == 0) {
            code = "1";
        }
        // The installed version name is read once and cached in the static field for later screens
        // and for compareVersion.
        if ("".equals(IDatas.SharedPreferences.CURRENT_VERSION) || IDatas.SharedPreferences.CURRENT_VERSION == null) {
            IDatas.SharedPreferences.CURRENT_VERSION = AppUtils.getVersionName(getApplicationContext());
        }
        // A non-empty cached remote version lets the comparison run right away, with no request.
        if (!"".equals(IDatas.SharedPreferences.APK_VERSION) && IDatas.SharedPreferences.APK_VERSION != null) {
            compareVersion();
        } else {
            getUpdateData();
        }

        //判断登陆与否
        if (SPUtils.getBooleanData("islogin")) {
            btn_setting_logout.setVisibility(View.VISIBLE);
        } else {
            btn_setting_logout.setVisibility(View.GONE);
        }
    }

    private void getUpdateData() {
        // The request carries the default WebView user agent with a fixed app suffix, the same
        // header the other requests here use.
        OkGo.<String>get("https://m.rebate.example/api/app/androidDownLoad")
                .headers("User-Agent", WebSettings.getDefaultUserAgent(getApplicationContext()) +
                        " zm123AppAndroid")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("APP_UPDATE", response.body());
                        try {
                            // getString throws if "code", "message" or "data" is missing; that
                            // exception is caught below and nothing is stored or updated.
                            JSONObject object = new JSONObject(response.body());
                            String code = object.getString("code");
                            String message = object.getString("message");
                            String data = object.getString("data");
                            // Only a "200" envelope code is acted on; any other code leaves the
                            // static fields and the labels untouched.
                            if (code.equals("200")) {
                                AppUpdateBean appUpdateBean = JSON.parseObject(data, AppUpdateBean.class);
                                // Stored in static fields so that later openings of this screen
                                // call compareVersion directly instead of fetching.
                                IDatas.SharedPreferences.APK_URL = appUpdateBean.getAndroid_yingyongbaoUrl();
                                IDatas.SharedPreferences.APK_DESC = appUpdateBean.getAndroid_description();
                                IDatas.SharedPreferences.APK_VERSION = appUpdateBean.getAndroid_version();
                                // the dialog reads these fields, copied before the fetch
                                url = IDatas.SharedPreferences.APK_URL;
                                desc = IDatas.SharedPreferences.APK_DESC;
                                // The size string is lowercased and stripped of "k" and "b", so
                                // "2048KB" becomes 2048. A blank result leaves APK_SIZE unchanged;
                                // a non-numeric one throws before compareVersion() runs, after URL,
                                // description and version were already stored.
                                String size = appUpdateBean.getAndroid_FileSize().toLowerCase(Locale.getDefault())
                                        .replace("k", "").replace("b", "");
                                if (size.trim().length() > 0) {
                                    IDatas.SharedPreferences.APK_SIZE = Integer.parseInt(size.trim());
                                }
                                compareVersion();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed request only reaches the default handler, so isUpdate stays
                        // false and the update badge stays hidden.
                        super.onError(response);
                    }
                });
    }

    //比对版本号
    private void compareVersion() {
        // AppUtils.isUpdate decides at level1 whether APK_VERSION is newer than the installed
        // CURRENT_VERSION; its result drives both the badge and the version-row tap.
        isUpdate = AppUtils.isUpdate(IDatas.SharedPreferences.CURRENT_VERSION, IDatas.SharedPreferences.APK_VERSION,
                AppUtils.Level.level1);
        if (isUpdate) {
            tv_app_ver_new.setVisibility(View.VISIBLE);
            // ".0" is appended to the installed name, so "2.3" shows as "2.3.0"; the label text is
            // the same in both branches and only the badge visibility differs.
            tv_setting_ver.setText(IDatas.SharedPreferences.CURRENT_VERSION + ".0");
        } else {
            tv_app_ver_new.setVisibility(View.GONE);
            tv_setting_ver.setText(IDatas.SharedPreferences.CURRENT_VERSION + ".0");
        }
    }

    /**
     * ButterKnife routes clicks from every listed view ID to this one method; an ID must appear
     * both here and in the switch to have any effect.
     */
    @OnClick({R.id.ll_setting_back, R.id.btn_setting_logout, R.id.setting_app_ver,
            R.id.ll_setting_agree, R.id.ll_setting_privacy_s1, R.id.ll_setting_privacy_s2, R.id.ll_setting_privacy_s3,
            R.id.ll_setting_privacy_s4, R.id.ll_setting_clear, R.id.ll_setting_feed, R.id.setting_pass,
            R.id.setting_address, R.id.ll_setting_permission, R.id.setting_bind_phone, R.id.setting_bind_wx, R.id.ll_setting_cancellation})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_setting_back:
                //返回
                finish();
                break;
            case R.id.btn_setting_logout:
                //退出登录
                logout();
                break;
            case R.id.setting_app_ver:
                //检测更新
                if (isUpdate) {
                    // The dialog receives the fields desc and url, which hold the fetched values
                    // once getUpdateData has succeeded.
                    showUpdateDialog(desc, url);
                } else {
                    Toast.makeText(getApplicationContext(), "已是最新版本！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_setting_agree:
                //跳转用户协议
                Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                intent.putExtra("url", "https://m.rebate.example/file?name=UserAgreement");
                intent.putExtra("name", "用户协议");
                startActivity(intent);
                break;
            case R.id.ll_setting_privacy_s1:
                //跳转隐私政策简要说明
                Intent intent_s1 = new Intent(SettingActivity.this, WebviewActivity.class);
                intent_s1.putExtra("url", "https://m.rebate.example/file?name=PrivacyPolicyBrief");
                startActivity(intent_s1);
                break;
            case R.id.ll_setting_privacy_s2:
                //跳转个人信息收集清单
                Intent intent_s2 = new Intent(SettingActivity.this, WebviewActivity.class);
                intent_s2.putExtra("url", "https://m.rebate.example/file?name=InformationCollectionList");
                startActivity(intent_s2);
                break;
            case R.id.ll_setting_privacy_s3:
                //跳转个人信息共享清单
                Intent intent_s3 = new Intent(SettingActivity.this, WebviewActivity.class);
                intent_s3.putExtra("url", "https://m.rebate.example/file?name=InformationSharingList");
                startActivity(intent_s3);
                break;
            case R.id.ll_setting_privacy_s4:
                //跳转应用权限说明
                Intent intent_s4 = new Intent(SettingActivity.this, WebviewActivity.class);
                intent_s4.putExtra("url", "https://m.rebate.example/file?name=ApplicationPermissionDescription");
                startActivity(intent_s4);
                break;
            case R.id.ll_setting_clear:
                //清缓存
                RxPermissions rxPermissions = new RxPermissions(this);
                // Only a grant calls appClear; a denial and any error are ignored, so the cache
                // stays as it is and no message appears.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean granted) {
                                if (granted) {
                                    appClear();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            case R.id.ll_setting_feed:
                //意见反馈
                Intent intent_feed = new Intent(this, FeedBackActivity.class);
                startActivity(intent_feed);
                break;
            case R.id.ll_setting_permission:
                //权限管理
                Intent intent_per = new Intent(this, SysPerMissionSetActivity.class);
                startActivity(intent_per);
                break;
            case R.id.setting_pass:
                //跳转页面：设置密码和修改密码
                if (SPUtils.getBooleanData("islogin")) {
                    Intent intent_reset = new Intent(SettingActivity.this, ResetPwdActivity.class);
                    if (dataBean != null && dataBean.getPwd() == 1) {
                        intent_reset.putExtra("type", "1");
                    } else {
                        intent_reset.putExtra("type", "0");
                    }
                    startActivity(intent_reset);
                } else {
                    // When logged out, the login screen opens only if Consts.SIM_ISOK is false;
                    // otherwise the tap does nothing. The login intent carries flag 20, and this
                    // screen finishes.
                    if (!Consts.SIM_ISOK) {
                        Intent intent_pass = new Intent();
                        intent_pass.putExtra("flag", 20);
                        intent_pass.setClass(SettingActivity.this, LoginActivity.class);
                        startActivity(intent_pass);
                        finish();
                    }
                }
                break;
            case R.id.setting_address:
                //跳转地址页面
                Intent intent_add = new Intent(SettingActivity.this, WebviewActivity.class);
                intent_add.putExtra("url", "https://m.rebate.example/addressList");
                startActivity(intent_add);
                break;
            case R.id.setting_bind_wx:
                //跳转绑定微信页面
                if (SPUtils.getBooleanData("islogin")) {
                    Intent intent_wx = new Intent(SettingActivity.this, BindWXActivity.class);
                    startActivity(intent_wx);
                } else {
                    Intent intent_wx = new Intent();
                    intent_wx.putExtra("flag", 20);
                    intent_wx.setClass(SettingActivity.this, LoginActivity.class);
                    startActivity(intent_wx);
                    finish();
                }
                break;
            case R.id.setting_bind_phone:
                //跳转绑定手机号页面
                if (SPUtils.getBooleanData("islogin")) {
                    Intent intent_bind = new Intent(this, BindPhoneActivity.class);
                    // bindphone may still be null here if the check request has not returned yet.
                    intent_bind.putExtra("type", bindphone);
                    startActivity(intent_bind);
                } else {
                    if (!Consts.SIM_ISOK) {
                        Intent intent_login = new Intent();
                        intent_login.putExtra("flag", 20);
                        intent_login.setClass(SettingActivity.this, LoginActivity.class);
                        startActivity(intent_login);
                        finish();
                    }
                }
                break;
            case R.id.ll_setting_cancellation:
                //跳转注销账号页面
                Intent intent_web = new Intent(this, WebviewActivity.class);
                intent_web.putExtra("url", "https://m.rebate.example/Change&Cancellation");
                startActivity(intent_web);
                break;
        }
    }

    /**
     * 显示更新对话框
     */
    public void showUpdateDialog(String desc, String url) {
        // A fresh dialog is built on each call; its title shows the remote version from the static
        // field, not the local copy.
        dialog = new ViewDialog(this, true, "");
        dialog.setContentText(desc);
        dialog.setCustomerTitle("发现新版本" + IDatas.SharedPreferences.APK_VERSION);
        dialog.setLeftBtnListener(R.string.dialog_noupdate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setRightBtnListener(R.string.dialog_update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the static download flag is true, a second tap only shows a "downloading"
                // toast and starts no new download.
                if (IDatas.SharedPreferences.IS_DOWNLOAD) {
                    ToastUtil.showShort(SettingActivity.this, "下载更新中...");
                } else {
                    RxPermissions rxPermissions = new RxPermissions(SettingActivity.this);
                    // The download starts only after the storage permission is granted; a denial
                    // leaves the dialog action with no effect.
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Boolean granted) {
                                    if (granted) {
                                        downloadApk(url);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                }
            }
        });
        dialog.show();
    }

    private void downloadApk(String url) {
        // DownloadManager from the app-update library saves the file under the fixed name
        // "rebate.apk" and uses the app logo as the notification icon; its own "newer version"
        // toast is turned off.
        DownloadManager.getInstance(SettingActivity.this)
                .setApkName("rebate.apk")
                .setApkUrl(url)
                .setShowNewerToast(false)
                .setSmallIcon(R.mipmap.valbevan_logo_new)
                .download();
    }

    /**
     * Logs out directly, with no dialog shown.
     */
    public void logout() {
        //清空用户信息
        SPUtils.saveData("islogin", false);
        // Each profile preference is overwritten with an empty string, and the cookie, token and
        // user ID stored by SPData are cleared.
        SPUtils.saveData("username", "");
        SPUtils.saveData("password", "");
        SPUtils.saveData("userBirth", "");
        SPUtils.saveData("nickName", "");
        SPUtils.saveData("userimg", "");
        SPUtils.saveData("validestate", "");
        SPUtils.saveData("validLink", "");
        SPData.saveCookie(getApplicationContext(), "");
        SPData.saveToken(getApplicationContext(), "");
        SPData.saveUserID(getApplicationContext(), "");
        // RESULT_OK tells the caller that a logout happened. finish() does not stop this method,
        // so the request below is still sent.
        setResult(RESULT_OK);
        finish();
        // The local logout is already complete, whatever the server replies; the response is only
        // logged and parsed.
        OkGo.<String>get("https://m.rebate.example/api/user/delete")
                .headers("User-Agent", WebSettings.getDefaultUserAgent(getApplicationContext()) +
                        " zm123AppAndroid")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("LOGOUT", response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            String code = object.getString("code");
                            String message = object.getString("message");
                            String data = object.getString("data");
                            if (code.equals("200")) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    //清除缓存
    private void appClear() {
        String sdStatus = Environment.getExternalStorageState();
        // Files are deleted only when external storage reports MEDIA_MOUNTED; in any other state
        // only the "no sdcard" toast is shown.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            // The "cache" subdirectory of the image path is deleted and then recreated empty; if
            // it never existed, it is not created.
            File cachefiles = new File(IDatas.APP_PIC_STORAGE_PATH + "cache");
            if (cachefiles.exists()) {
                GetFileSizeUtil.deleteDirectory(IDatas.APP_PIC_STORAGE_PATH + "cache");
                cachefiles.mkdirs();
            }
            //清除文件缓存
            File appfiles = new File(IDatas.APP_FILE_STORAGE_PATH);
            if (appfiles.exists()) {
                // The file storage directory is emptied the same way: deleted, then recreated only
                // if it was there before.
                GetFileSizeUtil.deleteDirectory(IDatas.APP_FILE_STORAGE_PATH);
                appfiles.mkdirs();
            }
            Toast.makeText(SettingActivity.this, "成功清除缓存", Toast.LENGTH_SHORT).show();
            // The label is set to "0K" directly instead of being measured again after the
            // deletion.
            tv_img_cache.setText("0K");
        } else {
            Toast.makeText(SettingActivity.this, "没有找到sdcard，请检查sdcard是否插入", Toast.LENGTH_SHORT).show();
        }
    }

    //判断绑定手机号与设置密码
    private void checkPhoneAndPass() {
        // userId is sent as stored; after logout it is the empty string saved by logout().
        OkGo.<String>get("https://m.rebate.example/api/user/checkset")
                .params("userId", SPData.getUserID(getApplicationContext()))
                .headers("User-Agent", WebSettings.getDefaultUserAgent(getApplicationContext()) +
                        " zm123AppAndroid")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("CHECK_SET", response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            String code = object.getString("code");
                            String message = object.getString("message");
                            String data = object.getString("data");
                            if (code.equals("200")) {
                                //先判断手机号是否绑定
                                dataBean = JSON.parseObject(data, CheckPhoneAndPassBean.class);
                                // A value of 1 means bound and maps bindphone to "1"; any other
                                // value maps it to "0".
                                if (dataBean.getMobilephone() == 1) {
                                    tv_bind_phone_num.setText("已绑定");
                                    bindphone = "1";
                                } else {
                                    tv_bind_phone_num.setText("未绑定");
                                    bindphone = "0";
                                }
                                //判断是否设置密码
                                if (dataBean.getPwd() == 1) {
                                    tv_set_pass_info.setText("修改");
                                } else {
                                    tv_set_pass_info.setText("未设置");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs each time the screen comes to the front, including after onCreate, so the
        // binding and password labels refresh on return from the bind or reset screens.
        checkPhoneAndPass();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean checkAppops(Context context, String appops) {
        // When isMIUI is false or the SDK is below KITKAT, the method returns true without
        // querying AppOpsManager.
        if (!isMIUI() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Binder.getCallingUid() is the calling process's UID; outside an incoming binder call,
        // that is this app's own UID.
        int ret = appOpsManager.checkOp(appops, Binder.getCallingUid(), context.getPackageName());
        // Only MODE_IGNORED counts as blocked; MODE_ALLOWED, MODE_ERRORED and any other mode
        // return true.
        return ret != AppOpsManager.MODE_IGNORED;
    }

    public boolean isMIUI() {
        // A missing preference, or a stored value other than "1" or "2", reads build.prop.
        String isMiui = SPUtils.getStringData("IS_MIUI", null);
        // A null preference falls through to the build.prop read; the empty branch only marks that
        // path.
        if (isMiui == null) {
            //缓存为空时读取系统属性
        } else if ("1".equals(isMiui)) {
            return true;
        } else if ("2".equals(isMiui)) {
            return false;
        }
        Properties prop = new Properties();
        boolean miui = false;
        // try-with-resources closes the stream even when load throws.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            prop.load(in);
            // The result is true when any one of the three keys is present; for example, a
            // build.prop with only KEY_MIUI_VERSION_NAME set gives true and caches "1".
            miui = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
            SPUtils.saveData("IS_MIUI", miui ? "1" : "2");
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure returns false without caching, so the next call reads build.prop
            // again.
            return false;
        }
        LogUtils.e("isMIUI:" + miui);
        return miui;
    }
}
