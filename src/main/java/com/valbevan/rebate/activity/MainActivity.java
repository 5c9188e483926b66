/*
 * Hosts the app's main tab screen: it swaps fragments in one container for the home, category and
 * member tabs, and opens web pages for the two shop tabs. When launched by a link, it opens an
 * in-app web page if the link's url parameter passes the https and host check. On setup it fires
 * three asynchronous requests: an update check that can lead to a dialog, a permission request and
 * an APK download; a store list rebroadcast as a sticky event; and a list saved to shared
 * preferences. Every tab change ends in switchTab, whether it comes from a click, a SwithTabEvent,
 * a reconnect NetEvent or the checkPosition extra read in onResume. checkPosition is the state
 * these paths share.
 */
package com.valbevan.rebate.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.azhon.appupdate.manager.DownloadManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.valbevan.rebate.R;
import com.valbevan.rebate.RebateApplication;
import com.valbevan.rebate.activity.webview.WebviewActivity;
import com.valbevan.rebate.base.BaseActivity;
import com.valbevan.rebate.base.BaseFragment;
import com.valbevan.rebate.base.Consts;
import com.valbevan.rebate.custom.listener.NoDoubleClickListener;
import com.valbevan.rebate.event.BaseCommonEvent;
import com.valbevan.rebate.event.BaseStickyEvent;
import com.valbevan.rebate.event.DataEvent;
import com.valbevan.rebate.event.SwithTabEvent;
import com.valbevan.rebate.event.TestEvent;
import com.valbevan.rebate.fragment.home.HomeNewFragment;
import com.valbevan.rebate.fragment.integral.CategoryFragment;
import com.valbevan.rebate.fragment.mine.MemberFragment;
import com.valbevan.rebate.helper.SPUtils;
import com.valbevan.rebate.javabean.index.AppUpdateBean;
import com.valbevan.rebate.util.ZMUtils;
import com.valbevan.rebate.utils.AppUtils;
import com.valbevan.rebate.utils.IDatas;
import com.valbevan.rebate.utils.LogUtils;
import com.valbevan.rebate.utils.ToastUtil;
import com.valbevan.rebate.utils.netConnection.NetEvent;
import com.valbevan.rebate.view.ViewDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 入口
 */
public class MainActivity extends BaseActivity {


    /**
     * Tab 首页、分类、购物、收藏、我的
     */
    private RadioButton mRbHome;
    /**
     * Looked up in findViewById and given the shared click listener in setListener, so they must
     * be found before setClickEvent runs; only home, category and member are ever checked by
     * switchTab.
     */
    private RadioButton mRbCate;
    private RadioButton mRbShopHome;
    private RadioButton mRbShopCard;
    private RadioButton mRbMine;

    /**
     * Tab 对应的 Fragment
     */
    private BaseFragment mTabHome;
    /**
     * Each tab fragment is created lazily on its first visit in switchTab and then only hidden or
     * shown, so a tab keeps its state while the activity lives.
     */
    private BaseFragment mTabCate;
    private BaseFragment mTabCoup;
    private BaseFragment mTabMine;

    //设置退出时间
    private long mExitTime;
    /**
     * Rebuilt on every switchTab call; a transaction is committed once and cannot be reused, so it
     * never outlives one call.
     */
    private FragmentTransaction mFragmentTransaction;
    private ViewDialog dialog;

    // APP_URL
    private String appUrl;
    /**
     * Set from the update response just before a dialog is shown; the dialogs themselves receive
     * the URL as a parameter.
     */
    private String mDownloadUrl;

    //是否强制更新
    private boolean isForceUpdate = false;
    /**
     * Index of the current tab, from 0 for home to 4 for member; read by onResume as the default
     * tab and by the reconnect handler to reload the current tab.
     */
    public int checkPosition = 0;
    /**
     * Exact host names accepted from an external link; matching is whole-string, so a subdomain of
     * a listed host is rejected.
     */
    private static final List<String> LINK_HOSTS = Arrays.asList("m.rebate.example", "m.shop.example", "m.rebate-shop.example");

    /**
     * Each click only records the index and posts a SwithTabEvent; the tab change itself happens
     * when getCommonEvent receives that event on the main thread, which sets checkPosition again
     * from the event.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.rb_home:
                    checkPosition = 0;
                    EventBus.getDefault().post(new SwithTabEvent(checkPosition));
                    break;
                case R.id.rb_coupons:
                    checkPosition = 1;
                    EventBus.getDefault().post(new SwithTabEvent(checkPosition));
                    break;
                case R.id.rb_shop_home:
                    checkPosition = 2;
                    EventBus.getDefault().post(new SwithTabEvent(checkPosition));
                    break;
                case R.id.rb_shop_card:
                    checkPosition = 3;
                    EventBus.getDefault().post(new SwithTabEvent(checkPosition));
                    break;
                case R.id.rb_member:
                    checkPosition = 4;
                    EventBus.getDefault().post(new SwithTabEvent(checkPosition));
                    break;
            }
        }
    };
    /**
     * Lets the first connected NetEvent pass silently, since the sticky event already holds a
     * state when this activity subscribes; only later connections count as reconnects.
     */
    private boolean isFirst = true;

    /**
     * The early returns below only skip the link check, because super.onCreate has already run. A
     * launch with no data URI simply shows the tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //沉浸式状态栏  黑色字色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Only onCreate reads the data URI, so a link delivered later through onNewIntent changes
        // nothing here and only feeds the checkPosition extra read in onResume.
        Intent intent = getIntent();
        if (intent == null) return;
        Uri uri = intent.getData();
        if (uri == null) return;
        String url = uri.getQueryParameter("url");
        // A link from outside opens only the app's own pages.
        Uri link = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        // All three checks must pass. A url parameter using http, or https on a host missing from
        // LINK_HOSTS, is ignored, and an unparsable value yields a null host that fails the list
        // check.
        if (link != null && "https".equals(link.getScheme()) && LINK_HOSTS.contains(link.getHost())) {
            Intent intent1 = new Intent(this, WebviewActivity.class);
            intent1.putExtra("url", url);
            startActivity(intent1);
        }

    }

    @Override
    public void setContentView() {    //設置你的了當前Activity顯示那個layout文件
        this.setContentView(R.layout.activity_main);
    }

    @Override
    public void findViewById() {
        //查詢佈局文件中的控件，初始化弄一個這個
        mRbHome = (RadioButton) find(R.id.rb_home);
        mRbCate = (RadioButton) find(R.id.rb_coupons);
        mRbShopHome = (RadioButton) find(R.id.rb_shop_home);
        mRbShopCard = (RadioButton) find(R.id.rb_shop_card);
        mRbMine = (RadioButton) find(R.id.rb_member);
    }

    /**
     * Starts three independent requests; their callbacks arrive later in any order, and none
     * depends on another.
     */
    @Override
    public void setViewData() {//初始化界面顯示，已經activity的獲取得到的數據
        //版本升级
        getAppUpdate();
        getAllStore();
        getWakeUpUrls();
    }

    @Override
    public void setClickEvent() {//設置監聽方法
        setListener();
    }

    @Override
    public void getIntentData(Intent intent) {//獲取頁面跳轉的數據

    }

    @Override
    public boolean handleExtra(Bundle bundle) {
        return false;
    }


    /**
     * Parses the response envelope, stores the update fields in IDatas.SharedPreferences, then
     * compares versions. It shows the forced dialog when state is 2 and AppUtils.isMustUpdate
     * agrees, and otherwise shows the normal dialog. Any exception, from a missing JSON key to an
     * unparsable size, is caught, which skips everything after it, including the dialog.
     */
    private void getAppUpdate() {
        OkGo.<String>get("https://m.rebate.example/api/app/androidDownLoad")//
                .headers("User-Agent", "zm123AppAndroid")//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("APP_UPDATE", response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            // Only a code of exactly "200" is acted on; any other code leaves the
                            // stored update fields unchanged.
                            if (code.equals("200")) {
                                AppUpdateBean appUpdateBean = JSON.parseObject(data, AppUpdateBean.class);
                                // A "*" in the state is turned into "+" before the comparison with
                                // "2" below; any other state leaves isForceUpdate as it was, which
                                // may be true from an earlier response.
                                String state = appUpdateBean.getAndroid_State().replace("*", "+");
                                IDatas.SharedPreferences.APK_URL = appUpdateBean.getAndroid_yingyongbaoUrl();
                                IDatas.SharedPreferences.APK_DESC = appUpdateBean.getAndroid_description();
                                IDatas.SharedPreferences.APK_VERSION = appUpdateBean.getAndroid_version();//版本
                                // Strips every k and b after lowercasing, so "2048KB" becomes
                                // "2048" and is stored as 2048. A value such as "2.5MB" becomes
                                // "2.5m", and parseInt throws, which ends the callback in the
                                // catch block.
                                String apkSize = appUpdateBean.getAndroid_FileSize().toLowerCase(Locale.getDefault()).replace("k", "").replace("b", "");
                                // A size string that trims to nothing leaves APK_SIZE at its
                                // previous value instead of failing in parseInt.
                                if (apkSize.trim().length() > 0) {
                                    IDatas.SharedPreferences.APK_SIZE = Integer.parseInt(apkSize.trim());
                                }
                                // Fills the current version from the installed package only once;
                                // later calls reuse the stored value.
                                if ("".equals(IDatas.SharedPreferences.CURRENT_VERSION) || IDatas.SharedPreferences.CURRENT_VERSION == null) {
                                    IDatas.SharedPreferences.CURRENT_VERSION = AppUtils.getVersionName(mActivity);
                                }

                                // Only state "2" can make an update forced, and even then only if
                                // isMustUpdate accepts the current version against the server's
                                // update version.
                                if ("2".equals(state)) {//是否强制安装更新
                                    isForceUpdate = AppUtils.isMustUpdate(IDatas.SharedPreferences.CURRENT_VERSION, appUpdateBean.getAndroid_UpdateVersion());
                                    LogUtils.e("isForceUpdate:" + isForceUpdate);
                                }
                                //检查新包的版本
                                boolean hasUpdate = AppUtils.isUpdate(IDatas.SharedPreferences.CURRENT_VERSION, IDatas.SharedPreferences.APK_VERSION, AppUtils.Level.level2);
                                // A dialog appears only when isUpdate reports a newer version at
                                // level2 and a version string is present; the dialogs build their
                                // titles from APK_VERSION.
                                if (hasUpdate && IDatas.SharedPreferences.APK_VERSION != null) {
                                    mDownloadUrl = IDatas.SharedPreferences.APK_URL;
                                    if (isForceUpdate) { //强制更新用此对话框
                                        showForceUpdateDialog(appUpdateBean.getAndroid_description(), IDatas.SharedPreferences.APK_URL);
                                    } else { //非强制更新
                                        showUpdateDialog(appUpdateBean.getAndroid_description(), IDatas.SharedPreferences.APK_URL);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse and field errors are only printed; no dialog is shown and the
                            // screen stays usable.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });

    }

    /**
     * Requests the store list with type 3 and the user's stored code and token as headers, and
     * forwards the raw data string as a sticky DataEvent.
     */
    private void getAllStore() {
        OkGo.<String>post("https://m.rebate.example/api/indexadvertise/getAllStore")//
                .params("type", "3")
                .headers("User-Agent", " zm123AppAndroid")//
                .headers("userId", SPUtils.getStringData("usercode"))//
                .headers("token", SPUtils.getStringData("token"))//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("GET_ALL_STORE", response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            if (code.equals("200")) {

                                // Sticky posting lets a subscriber that registers after the
                                // response still receive the latest data.
                                EventBus.getDefault().postSticky(new DataEvent(data));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Fetches a list and keeps only its raw data string, so readers elsewhere must parse it
     * themselves.
     */
    private void getWakeUpUrls() {
        //唤醒接口
        OkGo.<String>get("https://m.rebate.example/api/indexadvertise/getWakeUpUrls")//
                .headers("User-Agent", " zm123AppAndroid")//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("GET_WAKEUP_URLS", response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            if (code.equals("200")) {

                                // Overwrites any earlier value under this key on every successful
                                // call.
                                SPUtils.saveData("get_wakeup_urls",data);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * All five buttons share one listener, which tells them apart by view id.
     */
    private void setListener() {
        mRbHome.setOnClickListener(noDoubleClickListener);
        mRbCate.setOnClickListener(noDoubleClickListener);
        mRbShopHome.setOnClickListener(noDoubleClickListener);
        mRbShopCard.setOnClickListener(noDoubleClickListener);
        mRbMine.setOnClickListener(noDoubleClickListener);
    }

    /**
     * Builds the normal update dialog. Its left button has an empty action, and the dialog's own
     * dismissal, if any, happens inside ViewDialog.
     */
    public void showUpdateDialog(String content, final String url) {

        dialog = new ViewDialog(mActivity, true, "");
        dialog.setCustomerTitle("发现新版本" + IDatas.SharedPreferences.APK_VERSION + ".0");
        dialog.setContentText(content);
        // The empty lambda still attaches the button and its text; pressing it starts no download.
        dialog.setLeftBtnListener(R.string.dialog_noupdate, view -> {
        });
        dialog.setRightBtnListener(R.string.dialog_update, view -> {
            // The download starts only after the storage permission is granted; a denial emits
            // false and nothing happens, while an error in the request is only logged.
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean value) {
                            // RxPermissions emits one Boolean for the single requested permission,
                            // so this runs at most once per press.
                            if (value) {
                                downloadApk(url);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.e("request: onError" + e);
                        }
                        @Override
                        public void onComplete() {
                        }
                    });

        });
        dialog.show();
    }

    /**
     * Builds the forced update dialog with false as the second constructor argument and only an
     * update button, so the only action offered leads to the download.
     */
    public void showForceUpdateDialog(String content, final String url) {

        dialog = new ViewDialog(mActivity, false, "");
        dialog.setCustomerTitle("发现新版本" + IDatas.SharedPreferences.APK_VERSION + ".0");
        dialog.setContentText(content);
        dialog.setRightBtnListener(R.string.dialog_update, view -> {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                        @Override
                        public void onNext(Boolean value) {
                            if (value) {
                                downloadApk(url);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.e("request: onError" + e);
                        }
                        @Override
                        public void onComplete() {
                        }
                    });

        });
        dialog.show();
    }

    /**
     * Hands the download to the library's shared DownloadManager under the fixed file name, with
     * the newer-version toast turned off.
     */
    final void downloadApk(String url) {
        DownloadManager manager = DownloadManager.getInstance(this);
        manager.setApkName("rebate.apk")
                .setApkUrl(url)
                .setShowNewerToast(false)
                .setSmallIcon(R.mipmap.valbevan_logo_new)
                .download();
    }


    /**
     * Releases the share SDK's hold on this activity and dismisses any progress indicator left by
     * the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissProgress();
        UMShareAPI.get(this).release();
    }

    /**
     * Uses mExitTime, which starts at 0, to require two back presses within 2000 ms. For example,
     * a press at 10000 ms shows the toast and stores 10000; a second press at 11500 ms gives 1500,
     * which is not above 2000, so the process is killed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The stored time moves only when the toast is shown, so a third slow press restarts
            // the two-second window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出中民积分宝", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                MobclickAgent.onKillProcess(mActivity);
                System.exit(0);
            }
            // Returning false for every back press keeps the default back handling from closing
            // the activity.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replacing the stored intent lets onResume read the checkPosition extra from the newest
     * intent instead of the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Another screen can choose the tab by sending a checkPosition extra. Without one, the
        // current checkPosition is reused, so after a web tab reset it to 0 the home tab is shown
        // on return.
        int tab = getIntent().getIntExtra("checkPosition", checkPosition);
        switchTab(tab);
        // Removing the extra makes it one-shot, so later resumes fall back to checkPosition
        // instead of forcing the same tab again.
        getIntent().removeExtra("checkPosition");
    }

    /**
     * Forwarded to the share SDK, which delivers share and login results that come back to this
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult: ", "requestCode:" + requestCode + "resultCode:" + resultCode);
    }

    /**
     * Sticky, so the last network state is delivered as soon as this activity subscribes. Only
     * NetEvent is handled; other sticky events are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getStickyEvent(BaseStickyEvent event) {
        if (event instanceof NetEvent) {
            NetEvent netEvent = (NetEvent) event;
            if (netEvent.isNet()) {
                // Posts message 222 to the base handler after 300 ms when online, and 111 when
                // offline; the handler in BaseActivity decides what they do.
                mBaseHandler.sendEmptyMessageDelayed(222, 300);
                // On a reconnect after the first event, this logs in again, repeats the update
                // check and rebuilds the current tab, which also repeats the home tab's request
                // when checkPosition is 0.
                if (!isFirst) {//第一次进来不执行登陆
                    ToastUtil.showShort(mActivity, "已经连接网络");
                    ((RebateApplication) mActivity.getApplication()).login();
                    getAppUpdate();
                    switchTab(checkPosition);
                } else {
                    isFirst = false;
                }
            } else {
                mBaseHandler.sendEmptyMessageDelayed(111, 300);
            }
        }
    }

    /**
     * Runs on the main thread because switchTab commits fragment transactions and touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCommonEvent(BaseCommonEvent event) {
        if (event instanceof SwithTabEvent) {
            // Taking the index from the event means any poster of SwithTabEvent, not only the
            // buttons here, can change the tab.
            checkPosition = ((SwithTabEvent) event).getTab();
            switchTab(checkPosition);
        } else if (event instanceof TestEvent) {
            Toast.makeText(mActivity, "SwithTabEvent" + ((TestEvent) event).getMsg(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Ignores the argument and always passes true to the base class.
     */
    @Override
    protected void keyBackExitApp(boolean exitApp) {
        super.keyBackExitApp(true);
    }

    /**
     * Hides every fragment created so far, then adds or shows the one for the chosen tab. All of
     * this is one transaction committed at the end, so hide and show take effect together. Tabs 2
     * and 3 open a web page instead and leave every fragment hidden in this transaction. An index
     * outside 0 to 4 only hides all fragments.
     */
    private void switchTab(int tab) {
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Null checks are needed because fragments exist only after their first visit; hiding a
        // null fragment would throw.
        if (mTabHome != null) {
            mFragmentTransaction.hide(mTabHome);
        }
        if (mTabCate != null) {
            mFragmentTransaction.hide(mTabCate);
        }
        if (mTabCoup != null) {
            mFragmentTransaction.hide(mTabCoup);
        }
        if (mTabMine != null) {
            mFragmentTransaction.hide(mTabMine);
        }
        // Consts.IsHome is true only for tab 0; every other case sets it false.
        switch (tab) {
            case 0://首页
                if (mTabHome == null) {
                    mTabHome = new HomeNewFragment();
                    mFragmentTransaction.add(R.id.layout_home_container, mTabHome);
                } else {
                    mFragmentTransaction.show(mTabHome);
                }
                Consts.IsHome = true;
                mRbHome.setChecked(true);
                // Each switch to home asks the server again; a State of "1" turns the home button
                // grey. Nothing here removes the grey layer, so once applied it stays for the
                // activity's life.
                OkGo.<String>get("https://m.rebate.example/api/Mourning")//
                        .headers("User-Agent", " zm123AppAndroid")//
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Log.e("MOURNING", response.body());
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    String code = jsonObject.getString("State");
                                    // Any other State leaves the button as it is, and a missing
                                    // State key is caught below.
                                    if (code.equals("1")) {
                                        Paint paint = new Paint();
                                        ColorMatrix colorMatrix = new ColorMatrix();
                                        // A saturation of 0 maps every colour to its grey, and the
                                        // hardware layer applies this filter to the whole button
                                        // when it is drawn.
                                        colorMatrix.setSaturation(0);
                                        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                                        paint.setColorFilter(colorMatrixColorFilter);
                                        //设置为首页图标灰度效果
                                        mRbHome.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

            @Override
            public void onError(Response<String> response) {

                // When the request fails, a fixed cutoff time is used instead: the button turns
                // grey only while the current time is before it. A parse failure skips the effect.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = simpleDateFormat.parse("2022-12-07 00:00:00");
                    // 在截止时间之前显示灰度效果
                    if (date.after(new Date())) {
                        Paint paint = new Paint();
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0);
                        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                        paint.setColorFilter(colorMatrixColorFilter);
                        //设置为首页图标灰度效果
                        mRbHome.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                super.onError(response);

            }
                        });
                // Status bar styling is chosen per tab: home and category use setDarkStatus, and
                // the others use setLightStatus.
                ZMUtils.setDarkStatus(mActivity);//沉浸式状态栏（亮色模式）--白色字色
                break;
            case 1://分类
                if (mTabCate == null) {
                    mTabCate = new CategoryFragment();
                    mFragmentTransaction.add(R.id.layout_home_container, mTabCate);
                } else {
                    mFragmentTransaction.show(mTabCate);
                }
                mRbCate.setChecked(true);
                Consts.IsHome = false;
                ZMUtils.setDarkStatus(mActivity);//沉浸式状态栏（亮色模式）--白色字色
                break;
            // The web tabs do not change the fragments or the checked button; the web page opens
            // on top, and checkPosition is reset so that onResume shows home on return.
            case 2://新网页：商家优选

                Consts.IsHome = false;
                Intent intent2 = new Intent(mActivity, WebviewActivity.class);
                intent2.putExtra("name", "中民优选");
                intent2.putExtra("url", "https://m.rebate-shop.example/preferred");
                mActivity.startActivity(intent2);
                // checkPosition is reset after the intent is sent, so onResume, which runs on
                // return, reads 0 and switches to home.
                checkPosition = 0;//页面返回后显示首页
                ZMUtils.setLightStatus(mActivity);
                break;
            case 3://新网页：中民优选
                Consts.IsHome = false;

                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("name", "中民优选");
                intent.putExtra("url", "https://m.rebate-shop.example/exchange");
                mActivity.startActivity(intent);
                checkPosition = 0;//页面返回后显示首页
                ZMUtils.setLightStatus(mActivity);
                break;
            case 4:
                // The member tab follows the same lazy add-or-show rule as home and category.
                if (mTabMine == null) {
                    mTabMine = new MemberFragment();
                    mFragmentTransaction.add(R.id.layout_home_container, mTabMine);
                } else {
                    mFragmentTransaction.show(mTabMine);
                }
                mRbMine.setChecked(true);
                Consts.IsHome = false;
                ZMUtils.setLightStatus(mActivity);
                break;
            default:
                break;
        }
        // Allowing state loss lets the commit go through even when this runs after the activity's
        // state was saved, such as from a network callback; the cost is that the change may be
        // lost if the activity is recreated.
        mFragmentTransaction.commitAllowingStateLoss();
    }
}
