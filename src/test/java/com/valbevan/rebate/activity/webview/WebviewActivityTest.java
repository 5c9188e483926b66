/*
 * Robolectric tests of WebviewActivity covering page load with login data, title and progress from
 * the chrome client, header visibility per URL, URL routing, the Android JavaScript bridge,
 * long-press image saving, the file chooser and back handling. Each test registers this class on
 * the default EventBus and records every SwithTabEvent tab in tabs, so assertions can check which
 * tab the activity asked for. The WebView is reached through its Robolectric shadow, which exposes
 * the clients the activity installed and the last URL it loaded. Tests call those clients directly
 * to simulate page events.
 */
package com.valbevan.rebate.activity.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.valbevan.rebate.AppTest;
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
import com.valbevan.rebate.utils.IDatas;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

public class WebviewActivityTest extends AppTest {
    /**
     * A page outside the shop host, used as a neutral start page; finishing on it shows tv_return.
     */
    private static final String PAGE = "https://other.example/p";
    /**
     * Base64 payload placed into data:image/png URLs for the poster bridge call and the long-press
     * save.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tabs in the order the activity posted them; the list is kept per test instance.
     */
    private final List<Integer> tabs = new ArrayList<>();

    /**
     * EventBus's default POSTING mode calls this on the posting thread, so a tab is recorded
     * before the posting call returns.
     */
    @Subscribe
    public void onTab(SwithTabEvent e) {
        tabs.add(e.getTab());
    }

    @Before
    public void register() {
        // SIM_ISOK is a static flag, cleared so a value from another test does not carry over.
        Consts.SIM_ISOK = false;
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private WebviewActivity open(String url, String name) {
        Intent i = new Intent(app, WebviewActivity.class).putExtra("url", url).putExtra("name", name);
        return Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
    }

    private static WebView wv(Activity a) {
        return a.findViewById(R.id.wv);
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static boolean route(Activity a, String url) {
        // Calls the installed WebViewClient directly; true means the activity handled the URL
        // itself, false leaves loading to the WebView.
        return shadowOf(wv(a)).getWebViewClient().shouldOverrideUrlLoading(wv(a), url);
    }

    private static Intent started(Activity a, Class<?> c) {
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), in.getComponent().getClassName());
        return in;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pngs() {
        // Counts .png files directly in the picture storage path; list returns null when the
        // folder does not exist yet, counted as zero.
        String[] l = new File(IDatas.APP_PIC_STORAGE_PATH).list((d, n) -> n.endsWith(".png"));
        return l == null ? 0 : l.length;
    }

    /** Texts of the showing latest dialog, joined by "|". */
    private static String dialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so a dialog dismissed before this point fails
        // the check.
        assertTrue(d.isShowing());
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Depth-first walk that appends each TextView's text and a bar; Buttons are TextViews, so
        // button labels appear after the content fields.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    /** Url loaded (user id and ud= cookie when logged in), title, progress bar, header rules. */
    @Test
    public void load() {
        String url = "https://m.rebate-shop.example/page?a=1";
        // Logged out, the URL is loaded exactly as given.
        assertEquals(url, shadowOf(wv(open(url, null))).getLastLoadedUrl());
        SPUtils.saveData("islogin", true);
        SPData.saveUserID(app, "1001");
        WebviewActivity a = open(url, "标题");
        WebView wv = wv(a);
        // Logged in, the user id is appended with an ampersand because the URL already has a
        // query, and an ud cookie with the id is set for the shop host.
        assertEquals(url + "&userId=1001", shadowOf(wv).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://m.rebate-shop.example").contains("ud=1001"));
        TextView title = a.findViewById(R.id.tv_title);
        assertEquals("标题", title.getText().toString());
        WebChromeClient cc = shadowOf(wv).getWebChromeClient();
        // A title reported by the page replaces the name extra.
        cc.onReceivedTitle(wv, "页面");
        assertEquals("页面", title.getText().toString());
        ProgressBar pb = a.findViewById(R.id.wv_pb);
        // Below 100 the bar is visible and tracks the value; at 100 it hides.
        cc.onProgressChanged(wv, 40);
        assertEquals(View.VISIBLE, pb.getVisibility());
        assertEquals(40, pb.getProgress());
        cc.onProgressChanged(wv, 100);
        assertEquals(View.GONE, pb.getVisibility());
        WebViewClient c = shadowOf(wv).getWebViewClient();
        // Exchange pages hide the header and return link, shop pages show the header without
        // return, and a foreign host shows return.
        c.onPageFinished(wv, "https://m.rebate-shop.example/Exchange/1");
        assertEquals(View.GONE, vis(a, R.id.rl_wv_head));
        assertEquals(View.GONE, vis(a, R.id.tv_return));
        c.onPageFinished(wv, "https://m.rebate-shop.example/home");
        assertEquals(View.VISIBLE, vis(a, R.id.rl_wv_head));
        assertEquals(View.GONE, vis(a, R.id.tv_return));
        c.onPageFinished(wv, PAGE);
        assertEquals(View.VISIBLE, vis(a, R.id.tv_return));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, wv.getSettings().getMixedContentMode());
        // A new intent on a running activity reloads with the user id appended, as on first load.
        ActivityController<WebviewActivity> ctl = Robolectric.buildActivity(WebviewActivity.class, new Intent(app, WebviewActivity.class).putExtra("url", PAGE)).setup();
        ctl.newIntent(new Intent(app, WebviewActivity.class).putExtra("url", url));
        assertEquals(url + "&userId=1001", shadowOf(wv(ctl.get())).getLastLoadedUrl());
    }

    /** ShouldOverrideUrlLoading routes pay, app pages, login redirects, share, PDF, poster, other schemes. */
    @Test
    public void routing() {
        WebviewActivity a = open(PAGE, "x");
        // The pay scheme is handed to the system as ACTION_VIEW with the same data string.
        assertTrue(route(a, "weixin://wap/pay?prepayid=1"));
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", in.getDataString());
        assertTrue(route(a, "https://m.rebate-shop.example/ResetPassword"));
        assertEquals("1", started(a, ResetPwdActivity.class).getStringExtra("type"));
        assertTrue(route(a, "https://m.rebate-shop.example/MyOrder"));
        assertEquals(0, started(a, MyOrderActivity.class).getIntExtra("type", -1));
        assertTrue(route(a, "https://m.rebate-shop.example/AppealOrderList"));
        started(a, MyOrderAppealActivity.class);
        assertTrue(route(a, "https://m.rebate-shop.example/wap/sharebyapp?id=1"));
        // The share page is answered by running a getImg call in the page instead of navigating.
        assertTrue(shadowOf(wv(a)).getLastLoadedUrl().startsWith("javascript:window.Android.getImg("));
        String pdf = "https://policy.insure.example/p/1.pdf";
        // PDF links load the bundled pdf.js viewer with the PDF URL Base64-encoded from its UTF-8
        // bytes as the file parameter.
        route(a, pdf);
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file="
                + Base64.getEncoder().encodeToString(pdf.getBytes(StandardCharsets.UTF_8)), shadowOf(wv(a)).getLastLoadedUrl());
        // Poster links start PosterActivity with the token from the query and type 1.
        assertTrue(route(a, "https://poster.example/AppShareZxPoster?token=T&x=1"));
        in = started(a, PosterActivity.class);
        assertEquals("T", in.getStringExtra("token"));
        assertEquals(1, in.getIntExtra("type", 0));
        assertTrue(route(a, "https://poster.example/AppShareZxPoster?token=T2"));
        assertEquals("T2", started(a, PosterActivity.class).getStringExtra("token"));
        // Ordinary http links on other hosts are left to the WebView.
        assertFalse(route(a, "https://other.example/q"));
        // An unknown scheme with no app to handle it is consumed without starting anything; once a
        // resolver exists, it is opened.
        assertTrue(route(a, "shopapp://item?id=1"));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shopapp://item?id=1")),
                ShadowResolveInfo.newResolveInfo("shop", "com.shop", "com.shop.Main"));
        assertTrue(route(a, "shopapp://item?id=1"));
        assertEquals("shopapp://item?id=1", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(a.isFinishing());

        WebviewActivity b = open(PAGE, "x");
        // The forgot-password page starts the find screen and closes this one.
        assertTrue(route(b, "https://m.rebate-shop.example/login/ForgetPassword"));
        assertEquals("find", started(b, ReandPassActivity.class).getStringExtra("type"));
        assertTrue(b.isFinishing());
        b = open(PAGE, "x");
        // The goback link posts tab 0 and finishes.
        assertTrue(route(b, "https://m.rebate-shop.example/wap/valbevanApp/goback"));
        assertEquals(Arrays.asList(0), tabs);
        assertTrue(b.isFinishing());
        b = open(PAGE, "x");
        // A Login page with redirect starts LoginActivity with flag 31 and the redirect path
        // joined to the shop host, finishing with result -1, which is RESULT_OK.
        assertTrue(route(b, "https://m.rebate-shop.example/Login?redirect=/x"));
        in = started(b, LoginActivity.class);
        assertEquals(31, in.getIntExtra("flag", 0));
        assertEquals("https://m.rebate-shop.example/x", in.getStringExtra("url"));
        assertTrue(b.isFinishing());
        assertEquals(-1, shadowOf(b).getResultCode());
        b = open(PAGE, "x");
        // The insurance login carries its percent-encoded ReturnUrl decoded, with flag 29.
        assertTrue(route(b, "https://m.insure.example/Login?ReturnUrl=https%3A%2F%2Fm.insure.example%2Fp"));
        in = started(b, LoginActivity.class);
        assertEquals(29, in.getIntExtra("flag", 0));
        assertEquals("https://m.insure.example/p", in.getStringExtra("url"));
        assertTrue(b.isFinishing());
    }

    /** The "Android" bridge: share, invite, poster dialogs, QR code save, WeChat sign. */
    @Test
    public void jsBridge() {
        WebviewActivity a = open(PAGE, "x");
        // The bridge object registered under the name Android, cast to its real type.
        WebviewActivity.JsObject js = (WebviewActivity.JsObject) shadowOf(wv(a)).getJavascriptInterface("Android");
        // Image, title, description and URL together fill the share dialog; a scheme-relative URL
        // gains https.
        js.getImg("https://m.rebate-shop.example/i.png");
        js.getTitle("标题");
        js.getDes("描述");
        js.getUrl("//m.rebate-shop.example/s");
        assertEquals("标题|描述|https://m.rebate-shop.example/s|分享到微信好友|分享到朋友圈|", dialog());
        js.inviteShare("{\"title\":\"邀请\",\"content\":\"c\",\"url\":\"https://u\"}");
        assertTrue(dialog().startsWith("邀请|c|https://u|"));
        js.sharePoster("{\"title\":\"海报\",\"img\":\"data:image/png;base64," + PNG + "\",\"url\":\"https://p\"}");
        assertTrue(dialog().startsWith("海报|https://p|"));
        js.zmShareWX("{\"hdnTitle\":\"A\",\"hdnDes\":\"B\",\"hdnImg\":\"C\",\"hdnShareUrl\":\"https://D\"}");
        assertTrue(dialog().startsWith("A|B|https://D|"));
        js.zxShareWX("{\"icon\":\"I\",\"title\":\"Z\",\"subTitle\":\"S\",\"url\":\"https://Z\"}");
        assertTrue(dialog().startsWith("Z|S|https://Z|"));
        // Saving a QR code writes one new png and toasts the saved location.
        int before = pngs();
        js.saveQRcode("https://m.rebate-shop.example/qr");
        assertEquals(before + 1, pngs());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存至"));
        // WXSign only has to run without throwing; nothing is asserted.
        js.WXSign("pre123");
        idle();
    }

    /** Keeps the long-click listener, which WebView hands to its provider. */
    @Implements(WebView.class)
    public static class LongClickShadow extends ShadowWebView {
        /**
         * Listener captured from setOnLongClickListener for the test to call.
         */
        View.OnLongClickListener listener;

        @Implementation
        protected void setOnLongClickListener(View.OnLongClickListener l) {
            listener = l;
        }
    }

    /** A long press on a base64 data: image saves it; other images are not saved. */
    @Test
    @Config(shadows = LongClickShadow.class)
    public void longPressSavesImage() {
        WebView wv = wv(open(PAGE, "x"));
        View.OnLongClickListener l = ((LongClickShadow) Shadow.extract(wv)).listener;
        int before = pngs();
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://x/a.png"));
        // An http image is not saved and the long press is not consumed; a data image is saved as
        // one png and consumed.
        assertFalse(l.onLongClick(wv));
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64," + PNG));
        assertTrue(l.onLongClick(wv));
        assertEquals(before + 1, pngs());
    }

    /** The file chooser opens the picker for result 23 and hands the chosen Uris, or null on cancel or refused permissions, to the page. */
    @Test
    public void fileChooser() {
        WebviewActivity a = open(PAGE, "x");
        WebChromeClient cc = shadowOf(wv(a)).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        // With permissions refused, both entries -1 (PERMISSION_DENIED), the page callback
        // receives null.
        assertTrue(cc.onShowFileChooser(wv(a), got::add, null));
        idle();
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{-1, -1});
        idle();
        assertEquals(1, got.size());
        assertNull(got.remove(0));
        // With storage and camera granted, the chooser starts ACTION_GET_CONTENT for request code
        // 23.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertTrue(cc.onShowFileChooser(wv(a), got::add, null));
        idle();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
        assertEquals(23, r.requestCode);
        Uri u1 = Uri.parse("content://media/1"), u2 = Uri.parse("content://media/2");
        // Each ClipData item's Uri is passed to the page in order, as a single array.
        ClipData clip = ClipData.newRawUri("", u1);
        clip.addItem(new ClipData.Item(u2));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[]{u1, u2}, got.get(0));
        cc.onShowFileChooser(wv(a), got::add, null);
        idle();
        // Cancelling delivers null as a second callback value.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    /** Back from "积分兑换" goes to the home tab or back in history; the edit-user-info page goes to tab 4; tv_return finishes. */
    @Test
    public void back() {
        WebviewActivity a = open(PAGE, "积分兑换");
        // With history, back goes back once and keeps the activity open; without it, tab 0 is
        // posted and the activity finishes.
        shadowOf(wv(a)).setCanGoBack(true);
        click(a, R.id.iv_back);
        assertEquals(1, shadowOf(wv(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(wv(a)).setCanGoBack(false);
        click(a, R.id.iv_back);
        assertEquals(Arrays.asList(0), tabs);
        assertTrue(a.isFinishing());
        a = open(PAGE, "x");
        // After the edit-user-info page, the back key posts tab 4 and finishes.
        shadowOf(wv(a)).getWebViewClient().onPageFinished(wv(a), "https://m.rebate-shop.example/User/EditUserInfo?id=1");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(0, 4), tabs);
        assertTrue(a.isFinishing());
        // Keys other than back are not consumed.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        a = open(PAGE, "x");
        // tv_return finishes without posting a tab, so tabs still holds two entries.
        click(a, R.id.tv_return);
        assertTrue(a.isFinishing());
        assertEquals(2, tabs.size());
    }
}
