/*
 * Hosts a WebView that loads a URL passed in the intent and bridges the page to native screens.
 * When the user is logged in, the URL gets the user id and the WebView gets session cookies. Each
 * navigation passes through WebClient.shouldOverrideUrlLoading, which turns known URLs into native
 * activities, external app launches, a PDF viewer or share actions. onPageStarted and
 * onPageFinished call webviewLoad, which sets header visibility and injects JavaScript share
 * hooks. The hooks call JsObject off the main thread; JsObject stores share fields and posts to
 * mHandler, which shows the dialogs. Page file uploads go through a permission request and the
 * Matisse picker, and onActivityResult answers whichever ValueCallback is pending.
 */
package com.valbevan.rebate.activity.webview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.valbevan.rebate.R;
import com.valbevan.rebate.activity.LoginActivity;
import com.valbevan.rebate.activity.ReandPassActivity;
import com.valbevan.rebate.activity.order.MyOrderActivity;
import com.valbevan.rebate.activity.order.MyOrderAppealActivity;
import com.valbevan.rebate.activity.other.PosterActivity;
import com.valbevan.rebate.activity.setting.ResetPwdActivity;
import com.valbevan.rebate.base.Consts;
import com.valbevan.rebate.base.SPData;
import com.valbevan.rebate.event.SwithTabEvent;
import com.valbevan.rebate.helper.SPUtils;
import com.valbevan.rebate.javabean.app.GetAppShareContentBean;
import com.valbevan.rebate.util.BitmapUtils;
import com.valbevan.rebate.util.ZMUtils;
import com.valbevan.rebate.util.ZXingUtils;
import com.valbevan.rebate.utils.AndroidBug5497Workaround;
import com.valbevan.rebate.utils.LogUtils;
import com.valbevan.rebate.utils.netConnection.NetEvent;
import com.valbevan.rebate.view.WebShareDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import sun.misc.BASE64Encoder;

public class WebviewActivity extends AppCompatActivity {
    @BindView(R.id.wv)
    WebView wv;
    @BindView(R.id.wv_pb)
    ProgressBar pb;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_wv_head)
    RelativeLayout rlWvHead;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_return)
    TextView tvReturn;
    /**
     * webUrl and name come from the "url" and "name" intent extras and are re-read on every
     * initData call.
     */
    private String webUrl;
    private String name;
    /**
     * Lowercased URL of the last finished page, set in onPageFinished and matched by prefix in
     * goBack; it stays null until the first page finishes.
     */
    private String currentUrl;


    /**
     * The share fields are written by the JsObject bridge and by dealWxShare, and read when the
     * share dialog is built. Most writers skip blank values, so a field can keep a value taken
     * from an earlier page.
     */
    public String shareImg;//分享信息
    public String shareTitle;
    public String shareDes;
    public String shareUrl;
    public String inviteStr;
    public String shareStr;
    public String posterData;
    /**
     * The handler is created in a field initializer while the activity is constructed on the main
     * thread, so each case runs on the UI thread. Message 1 shows the share dialog, 2 the invite
     * dialog, 3 the poster dialog, and 4 parses shareStr through dealWxShare.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    WebShareDialog.hideShareDialog();
                    // Arguments follow the bean constructor's order, which is description, image,
                    // URL and title, with the three trailing values left null.
                    GetAppShareContentBean.ResultBean resultBean = new GetAppShareContentBean.
                            ResultBean(shareDes, shareImg, shareUrl, shareTitle, null, null, null);
                    WebShareDialog.showShareDialog(WebviewActivity.this, resultBean);
                    break;
                case 2:
                    WebShareDialog.showInviteDialog(WebviewActivity.this, inviteStr);
                    break;
                case 3:
                    WebShareDialog.hidePosterDialog();
                    WebShareDialog.showCommonPosterDialog(WebviewActivity.this, posterData);
                    break;
                case 4:
                    dealWxShare();
                    break;
            }
            return false;
        }
    });
    /**
     * At most one callback of each kind is pending. Each is answered once through onReceiveValue
     * and then cleared, so the page can open the chooser again.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Lets onActivityResult tell the Matisse picker result apart from other results.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wv);
        ButterKnife.bind(this);
        AndroidBug5497Workaround.assistActivity(this);
        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    /**
     * Sets up the same WebView from scratch on each call, installing the bridge, both clients and
     * the settings again before loading the URL.
     */
    private void initData() {
        webUrl = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        tvTitle.setText(name);
        wv.clearCache(true);
        // Injected scripts reach JsObject through this name, as window.Android.
        wv.addJavascriptInterface(new JsObject(), "Android");//设置html交互接口
        wv.setWebViewClient(new WebClient());//设置webview渲染
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A value of 100 hides the bar; any other value shows it with that progress.
                if (newProgress == 100) {
                    if (pb.getVisibility() != View.GONE) pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Once a page reports its own title, that title replaces the one taken from the
                // name extra.
                tvTitle.setText(title);
            }

            // These three overloads carry no @Override because the public WebChromeClient API does
            // not declare them. Each one stores the single-Uri callback and starts the same
            // chooser flow.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.i("test", "openFileChooser 2");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Log.i("test", "openFileChooser 3");
                uploadFile = uploadMsg;
                openFileChooseProcess();
            }

            // Returning true tells the WebView that this code owns filePathCallback and will
            // answer it later, either from onActivityResult or from cancelUpload.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });
        WebSettings settings = wv.getSettings();

        // The page can spot the app by this suffix on the default user agent.
        settings.setUserAgentString(settings.getUserAgentString() + "zm123AppAndroid/appversion_90");
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The condition only holds above API 21, so a Lollipop 5.0 device keeps the default
        // mixed-content mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Undoes HTML escaping of query separators, so a URL ending "?a=1&amp;b=2" becomes
        // "?a=1&b=2".
        String newUrl = webUrl.replaceAll("&amp;", "&");
        LogUtils.e("newUrl:" + newUrl);
        // When logged in, the URL is rewritten by ZMUtils.setUserId before it loads.
        if (SPUtils.getBooleanData("islogin")) {
            try {
                newUrl = ZMUtils.setUserId(WebviewActivity.this, newUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                newUrl = null;
            }
        }
        // A logged-in user gets the stored cookies copied into the WebView. Otherwise form data,
        // history and every cookie are cleared, so the page loads with no session.
        if (SPUtils.getBooleanData("islogin", false)) {
            syncCookie(getApplicationContext(), newUrl);
        } else {
            wv.clearFormData();//清除表单数据
            wv.clearHistory();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
        }
        wv.loadUrl(newUrl);
        // Only long presses on images are handled. Returning false leaves the default long-press
        // behaviour in place.
        wv.setOnLongClickListener(view -> {
            WebView.HitTestResult hit = wv.getHitTestResult();
            if (hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || hit.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                String imgUrl = hit.getExtra();
                // only inline base64 data images can be saved here
                if (imgUrl == null || !imgUrl.startsWith("data:")) {
                    return false;
                }
                // A data URL splits at its comma into a header and a payload; for example,
                // "data:image/png;base64,XYZ" gives the two parts "data:image/png;base64" and
                // "XYZ".
                String[] base64Splice = imgUrl.split(",");
                if (base64Splice.length < 2) {
                    return false;
                }
                byte[] bytes = Base64.decode(base64Splice[1], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                BitmapUtils.saveImage(bitmap, WebviewActivity.this);
                return true;
            }
            return false;
        });
    }


    /**
     * RxPermissions emits a single Boolean that is true only when both storage and camera are
     * granted. A grant opens the picker, and a refusal answers the pending callback through
     * cancelUpload.
     */
    private void openFileChooseProcess() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean granted) {
                        if (granted) {
                            // The picker allows camera capture and up to 9 items. Its result comes
                            // back in onActivityResult under REQUEST_CODE_CHOOSE.
                            Matisse.from(WebviewActivity.this)
                                    .choose(MimeType.ofAll(), false)
                                    .countable(true)//显示选中数量
                                    .capture(true)//是否开启拍照功能
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.valbevan.rebate.fileProvider"))//拍照路径
                                    .maxSelectable(9)//最多选择9个文件
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())//图片加载引擎
                                    .forResult(REQUEST_CODE_CHOOSE);
                        } else {
                            // A refused permission ends the chooser as a cancel does, so the page can open it again.
                            cancelUpload();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * On a successful pick, the legacy callback gets each Uri in turn and the array callback gets
     * every Uri at once. RESULT_CANCELED for any request answers the pending callbacks with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Uri> selectList = Matisse.obtainResult(data);
            for (int i = 0; i < selectList.size(); i++) {
                Log.e("uploadFile", selectList.get(i) + "");
            }
            if (uploadFile != null) {
                for (int i = 0; i < selectList.size(); i++) {
                    Uri result = selectList.get(i);
                    uploadFile.onReceiveValue(result);
                }
                uploadFile = null;
            }
            if (uploadFiles != null) {
                // toArray fills the array that was sized to the list, so results holds every
                // chosen Uri in picker order.
                Uri[] uris = new Uri[selectList.size()];
                Uri[] results = selectList.toArray(uris);
                uploadFiles.onReceiveValue(results);
                uploadFiles = null;
            }
        } else if (resultCode == RESULT_CANCELED) {
            cancelUpload();
        }
    }

    /**
     * Passing null tells the WebView the selection was cancelled. Clearing the fields lets the
     * next chooser request store a fresh callback.
     */
    private void cancelUpload() {
        if (uploadFile != null) {
            uploadFile.onReceiveValue(null);
            uploadFile = null;
        }
        if (uploadFiles != null) {
            uploadFiles.onReceiveValue(null);
            uploadFiles = null;
        }
    }

    /**
     * Branches are checked top to bottom and the first match wins. The exact-match branches
     * compare the lowercased URL, so a link differing only in case, such as "/MyOrder", still
     * matches.
     */
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Deep links for the two payment apps are handed to the system as ACTION_VIEW.
            // Returning true keeps the WebView from loading them.
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startApp?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.toLowerCase().equals("https://m.rebate-shop.example/resetpassword")) {
                Intent intent = new Intent(WebviewActivity.this, ResetPwdActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                return true;

            } else if (url.toLowerCase().equals("https://m.rebate-shop.example/myorder")) {
                Intent intent = new Intent(getApplicationContext(), MyOrderActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                return true;
            } else if (url.toLowerCase().equals("https://m.rebate-shop.example/appealorderlist")) {
                Intent intent = new Intent(getApplicationContext(), MyOrderAppealActivity.class);
                startActivity(intent);
                return true;
            } else if (url.toLowerCase().equals("https://m.rebate-shop.example/login/forgetpassword")) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ReandPassActivity.class);
                intent.putExtra("userName", "");
                intent.putExtra("type", "find");

                startActivity(intent);
                finish();
                return true;
            } else if (url.contains("/wap/valbevanApp/goback")) {

                EventBus.getDefault().post(new SwithTabEvent(0));
                finish();
                return true;
            } else if (url.toLowerCase().equals("https://m.rebate-shop.example/")) {
                EventBus.getDefault().post(new SwithTabEvent(0));
                finish();
                return true;
            } else if (url.toLowerCase().startsWith("https://m.rebate-shop.example/login?redirect=")) {
                String redirectUrl = "";
                if (url.startsWith("https://m.rebate-shop.example/login?redirect=")) {
                    redirectUrl = url.replace("https://m.rebate-shop.example/login?redirect=", "");
                } else if (url.startsWith("https://m.rebate-shop.example/Login?redirect=")) {
                    redirectUrl = url.replace("https://m.rebate-shop.example/Login?redirect=", "");
                }
                if (redirectUrl.startsWith("/")) {
                    redirectUrl = "https://m.rebate-shop.example" + redirectUrl;
                }
                if (!Consts.SIM_ISOK) {
                    Intent intent = new Intent();
                    intent.putExtra("flag", 31);
                    intent.setClass(WebviewActivity.this, LoginActivity.class);
                    intent.putExtra("url", redirectUrl);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
            } else if (url.toLowerCase().startsWith("https://m.insure.example/login?returnurl=")) {
                // Cutting by prefix length works whatever the case. The remainder is URL-decoded,
                // so "%2Fpolicy%3Fid%3D5" becomes "/policy?id=5". Unlike the branch above, this
                // one always finishes when decoding succeeds.
                String redirectUrl = url.substring("https://m.insure.example/login?returnurl=".length());
                try {
                    redirectUrl = URLDecoder.decode(redirectUrl, "UTF-8");
                    if (!Consts.SIM_ISOK) {
                        Intent intent = new Intent();
                        intent.putExtra("flag", 29);
                        intent.setClass(WebviewActivity.this, LoginActivity.class);
                        intent.putExtra("url", redirectUrl);
                        startActivity(intent);
                        setResult(RESULT_OK);
                    }
                    finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("/wap/sharebyapp")) {
                showShare();
                return true;
            } else if (url.contains("/p/wap/share00.aspx")) {
                showOtherShare();
                return true;
            }
            // A policy link is UTF-8 Base64-encoded and passed as the file parameter of the
            // bundled pdf.js viewer. No return follows, so the checks below see url holding the
            // encoded text.
            if (url.contains("policy.insure.example") || url.contains("policy2018.insure.example")) {
                byte[] input = null;
                try {
                    input = url.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (input != null) url = new BASE64Encoder().encode(input);
                wv.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + url);
            }
            // The token is read from just after the first '=' up to the next '&', or to the end of
            // the URL. For example, "...AppShareZxPoster?token=abc&x=1" gives "abc".
            if (url.contains("poster.example/AppShareZxPoster")) {
                String token = "";
                if (url.contains("token")) {
                    int start = url.indexOf("=") + 1, end = url.indexOf("&", start);
                    token = url.substring(start, end < 0 ? url.length() : end);
                }
                Intent intent = new Intent(WebviewActivity.this, PosterActivity.class);
                intent.putExtra("token", token);
                intent.putExtra("type", 1);
                startActivity(intent);
                return true;
            } else {
                // Web links and links containing the app-open marker go back to default handling.
                // Any other scheme is offered to the system if some app can resolve it, and
                // returning true stops the WebView from trying to load it.
                if (url.startsWith("http") || url.startsWith("https") || url.contains("openapp.jdmobile")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webviewLoad(url);
            if (url.contains("/wap/valbevanApp/goback") || url.equals("https://m.rebate-shop.example/")) {
                setResult(RESULT_OK);
                finish();
            }
            LogUtils.e("onPageStarted" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stored lowercased, so the prefix checks in goBack ignore case. The hooks are
            // injected again here because a finished page can replace functions defined while it
            // was still loading.
            currentUrl = url.toLowerCase();
            webviewLoad(url);
            LogUtils.e("onPageFinished" + url);
        }
    }

    /**
     * 同步cookie到webView
     */
    private void syncCookie(Context context, String url) {
        try {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!TextUtils.isEmpty(SPData.getCookie(context))) {
                    manager.setCookie("https://m.rebate-shop.example", SPData.getCookie(context) + "; domain=m.rebate-shop.example; path=/;");
                }
                if (!TextUtils.isEmpty(SPData.getUserID(getApplicationContext()))) {
                    manager.setCookie("https://m.rebate-shop.example", "ud=" + SPData.getUserID(getApplicationContext()) + "; domain=m.rebate-shop.example; path=/;");
                }
                manager.flush();
                Log.e("cookie_sync_ok", "```cookie``````or``");
            } else {
                CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
                if (!TextUtils.isEmpty(SPData.getCookie(context))) {
                    manager.setCookie("https://m.rebate-shop.example", SPData.getCookie(context) + "; domain=m.rebate-shop.example; path=/;");
                }
                if (!TextUtils.isEmpty(SPData.getUserID(getApplicationContext()))) {
                    manager.setCookie("https://m.rebate-shop.example", "ud=" + SPData.getUserID(getApplicationContext()) + "; domain=m.rebate-shop.example; path=/;");
                }
                syncManager.sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The name check comes first: a screen opened under that exact title walks its history and
     * then returns to tab 0. Pages for editing user info, exchange and preferred close straight to
     * tab 4, 0 and 0, with no history walk. All other pages go back in history and finish only
     * when no history is left.
     */
    private void goBack() {
        if (!TextUtils.isEmpty(name) && name.equals("积分兑换")) {
            if (wv.canGoBack()) {
                wv.goBack();//返回上一页面
            } else {
                EventBus.getDefault().post(new SwithTabEvent(0));
                finish();
            }
        } else if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("https://m.rebate-shop.example/user/edituserinfo")) {
            EventBus.getDefault().post(new SwithTabEvent(4));
            finish();
        } else if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("https://m.rebate-shop.example/exchange")) {
            EventBus.getDefault().post(new SwithTabEvent(0));
            finish();
        } else if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("https://m.rebate-shop.example/preferred")) {
            EventBus.getDefault().post(new SwithTabEvent(0));
            finish();
        } else {
            if (wv.canGoBack()) {
                wv.goBack();//返回上一页面
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void setNetEventState(NetEvent netEvent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebShareDialog.hideShareDialog();
        EventBus.getDefault().unregister(this);
        if (SPData.getPrivacy(getApplicationContext()).equals("1")) {
            UMShareAPI.get(this).release();
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_return})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.tv_return:
                finish();
                break;
        }
    }


    //h5页面跳转微信签约
    private void goWXSign(String pre_entrustwebId) {
        Log.e("goWXSign", pre_entrustwebId);
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        HashMap<String, String> queryInfo = new HashMap<>();
        queryInfo.put("pre_entrustweb_id", pre_entrustwebId);
        req.queryInfo = queryInfo;
        msgApi.sendReq(req);
    }


    /**
     * getUrl is called last because only it posts message 1, so image, title and description are
     * stored before the dialog reads them.
     */
    private void showShare() {
        wv.loadUrl("javascript:" +
                "window.Android.getImg($(\"#hdnImg\").val());" +
                "window.Android.getTitle($(\"#hdnTitle\").val());" +
                "window.Android.getDes($(\"#hdnDes\").val());" +
                "window.Android.getUrl($(\"#hdnUrl\").val());");
    }

    private void showOtherShare() {
        wv.loadUrl("javascript:" +
                "window.Android.getImg($(\"#hdnImg\").val());" +
                "window.Android.getTitle($(\"#hdnTitle\").val());" +
                "window.Android.getDes($(\"#hdnDes\").val());" +
                "window.Android.getUrl($(\"#hdnShareUrl\").val());");
    }

    /**
     * Defines a global page function so that a page calling citiccardInvitePartner(obj) passes the
     * stringified object to zxShareWX.
     */
    private void zxShare() {
        wv.loadUrl("javascript:function citiccardInvitePartner(obj) {Android.zxShareWX(JSON.stringify(obj)); }");
    }

    /**
     * zmAppSharePoster passes its argument to sharePoster unchanged, while shareByApp sends a JSON
     * string to zmShareWX.
     */
    private void zmCommonShare() {
        wv.loadUrl("javascript:function zmAppSharePoster(obj) {Android.sharePoster(obj); }");
        wv.loadUrl("javascript:function shareByApp(obj) {Android.zmShareWX(JSON.stringify(obj)); }");
    }

    /**
     * Bridge methods run on a WebView background thread, not the main thread. The share methods
     * only store fields and post to mHandler, which does the UI work.
     */
    public class JsObject {
        @JavascriptInterface
        public void getImg(String img) {
            // The literal strings "null" and "undefined" are what JavaScript yields for a missing
            // input value, so they are treated like an empty string and leave the field unchanged.
            if (!"".equals(img) && !"null".equals(img) && !"undefined".equals(img)) shareImg = img;
        }

        @JavascriptInterface
        public void getTitle(String title) {
            if (!"".equals(title) && !"null".equals(title) && !"undefined".equals(title)) shareTitle = title;
        }

        @JavascriptInterface
        public void getDes(String des) {
            if (!"".equals(des) && !"null".equals(des) && !"undefined".equals(des)) shareDes = des;
        }

        @JavascriptInterface
        public void getUrl(String url) {
            if (!"".equals(url) && !"null".equals(url) && !"undefined".equals(url)) {
                String s = url;
                if (!ZMUtils.judgeContains(url,"http")) {
                    s = "https:" + url;
                }
                shareUrl = s;
                mHandler.sendEmptyMessage(1);
            }
            LogUtils.e("url" + url);
            LogUtils.e("ZmWebViewActivity.this.shareUrl" + shareUrl);
        }

        @JavascriptInterface
        public void saveQRcode(String base64) {
            Log.e("QRcode", "------>" + base64);
            if (!TextUtils.isEmpty(base64) && !"undefined".equals(base64)) {
                // Whatever the parameter name says, the text is encoded as a 320 by 320 QR image
                // and saved to the gallery; it is not Base64-decoded.
                Bitmap qrImage = ZXingUtils.createQRImage(base64, 320, 320);
                ZXingUtils.saveImageToGallery(WebviewActivity.this, qrImage);
            }
        }

        @JavascriptInterface
        public void WXSign(String preEntrustwebId) {
            // Called on the bridge thread and sent straight to goWXSign, with no handler hop.
            goWXSign(preEntrustwebId);
        }

        @JavascriptInterface
        public void inviteShare(String json) {
            Log.e("inviteShare", json);
            if (!TextUtils.isEmpty(json) && !"undefined".equals(json)) {
                // The raw JSON is kept for message 2, which passes it unparsed to the invite
                // dialog.
                inviteStr = json;
                mHandler.sendEmptyMessage(2);
            }
        }

        @JavascriptInterface
        public void zxShareWX(String json) {
            Log.e("zxWX", json);
            if (!TextUtils.isEmpty(json) && !"undefined".equals(json)) {
                try {
                    // getString throws on a missing key, so a missing field stops the message from
                    // being sent. Fields assigned before that point keep their new values.
                    JSONObject jsonObject = new JSONObject(json);
                    shareImg = jsonObject.getString("icon");
                    shareTitle = jsonObject.getString("title");
                    shareDes = jsonObject.getString("subTitle");
                    shareUrl = jsonObject.getString("url");
                    mHandler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void sharePoster(String json) {
            Log.e("sharePoster", json);
            if (!TextUtils.isEmpty(json) && !"undefined".equals(json)) {
                // Message 3 closes any poster dialog before showing the common poster built from
                // this JSON.
                posterData = json;
                mHandler.sendEmptyMessage(3);
            }
        }

        @JavascriptInterface
        public void zmShareWX(String json) {
            if (!TextUtils.isEmpty(json) && !json.equals("undefined")) {
                Log.e("zmShareWX", json);
                // Parsing happens later in dealWxShare on the main thread, after message 4 is
                // handled.
                shareStr = json;
                mHandler.sendEmptyMessage(4);
            }
        }
    }


    /**
     * The header bar is hidden when the lowercased URL contains any listed fragment; for example,
     * a path with "/ProDetail?id=1" contains "prodetail" and hides it. The common share hooks are
     * injected on every call, while the invite hook is only injected for the one host checked.
     */
    private void webviewLoad(String url) {
        if (url.toLowerCase().contains("m.insure.example")
                || url.toLowerCase().contains(".wine-world.com")
                || url.toLowerCase().contains("forrecord")
                || url.toLowerCase().contains("mallorderdetail")
                || url.toLowerCase().contains("exchange")
                || url.toLowerCase().contains("prodetail")
                || url.toLowerCase().contains("exchangeorder")
                || url.toLowerCase().contains("addresslist")
                || url.toLowerCase().contains("invitationrecord")
                || url.toLowerCase().contains("addresslist")
                || url.toLowerCase().contains("preferred")) {
            rlWvHead.setVisibility(View.GONE);
        } else {
            rlWvHead.setVisibility(View.VISIBLE);
        }

        if (url.contains("ecitic.com")) {
            zxShare();
        }

        zmCommonShare();

        // The return text is shown only off the shop origin, giving the user a way to close pages
        // from other sites directly.
        if (url.toLowerCase().startsWith("https://m.rebate-shop.example")) {
            tvReturn.setVisibility(View.GONE);
        } else {
            tvReturn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only keys present in shareStr overwrite fields, so values from earlier shares can fill the
     * gaps. The dialog is shown only when all four fields are non-empty, and malformed JSON is
     * caught and printed.
     */
    private void dealWxShare() {
        try {
            JSONObject obj_json = new JSONObject(shareStr);
            if (obj_json.has("hdnTitle")) {
                shareTitle = obj_json.getString("hdnTitle");
            }
            if (obj_json.has("hdnDes")) {
                shareDes = obj_json.getString("hdnDes");
            }
            if (obj_json.has("hdnImg")) {
                shareImg = obj_json.getString("hdnImg");
            }
            if (obj_json.has("hdnShareUrl")) {
                shareUrl = obj_json.getString("hdnShareUrl");
            }

            if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareDes)
                    && !TextUtils.isEmpty(shareImg) && !TextUtils.isEmpty(shareUrl)) {
                WebShareDialog.hideShareDialog();
                GetAppShareContentBean.ResultBean resultBean = new GetAppShareContentBean.ResultBean(shareDes, shareImg, shareUrl, shareTitle, null, null, null);
                WebShareDialog.showShareDialog(this, resultBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
