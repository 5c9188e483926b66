/*
 * Robolectric tests that drive MainActivity through its tabs, update dialogs, store list, wake-up
 * URLs, deep links, back key and connectivity callbacks. Expected values and release settings come
 * from the inherited data properties, and tests change those properties only through set. Every
 * activity is built through open, which records its controller. close can then wait for in-flight
 * OkGo calls, close each controller and write back every property that set changed. reset runs
 * before each test and clears sticky EventBus events and the static version fields, so each update
 * check starts from empty state.
 */
package com.valbevan.rebate.activity;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.valbevan.rebate.AppTest;
import com.valbevan.rebate.R;
import com.valbevan.rebate.activity.webview.WebviewActivity;
import com.valbevan.rebate.fragment.home.HomeNewFragment;
import com.valbevan.rebate.fragment.integral.CategoryFragment;
import com.valbevan.rebate.fragment.mine.MemberFragment;
import com.valbevan.rebate.helper.SPUtils;
import com.valbevan.rebate.utils.IDatas;
import com.valbevan.rebate.view.ViewDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    /**
     * Base of the shop pages that tab taps and deep links are compared against; the trailing slash
     * lets paths such as exchange or x be appended directly.
     */
    private static final String SHOP = "https://m.rebate-shop.example/";
    /**
     * Every controller built by open, in creation order, so close can tear down all activities a
     * test started, including extra MainActivity instances.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Value each property had before its first change in this test, keyed by property name,
     * written back in close.
     */
    private final Map<String, String> saved = new HashMap<>();

    /**
     * Clearing sticky events stops an event left by one test from being delivered to the
     * MainActivity of the next; the chained assignment empties all three static version fields at
     * once.
     */
    @Before
    public void reset() {
        EventBus.getDefault().removeAllStickyEvents();
        IDatas.SharedPreferences.CURRENT_VERSION = IDatas.SharedPreferences.APK_VERSION = IDatas.SharedPreferences.APK_URL = "";
    }

    @After
    public void close() {
        // Closing only after the OkGo dispatcher reports no running calls keeps a late response
        // from reaching a closed activity or spilling into the next test's assertions.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        for (ActivityController<?> c : opened) c.close();
        saved.forEach(data::setProperty);
    }

    private void set(String key, String value) {
        // putIfAbsent keeps only the value from before the first change, so calling set twice on
        // one key, for example release.version, still restores the test's starting value rather
        // than the intermediate one.
        saved.putIfAbsent(key, data.getProperty(key));
        data.setProperty(key, value);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible; idling the main looper
        // afterwards lets work the activity posted during startup run before the test inspects it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        shadowOf(getMainLooper()).idle();
        return c;
    }

    private MainActivity main(Intent intent) {
        return open(MainActivity.class, intent).get();
    }

    /** Taps a tab after the double-tap guard's second has passed. */
    private static void tap(Activity a, int id) throws InterruptedException {
        // 1001 ms rather than 1000, so the elapsed time is strictly more than one second when the
        // click lands.
        Thread.sleep(1001);
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity removes the oldest recorded start, so each call consumes one;
        // when nothing was started, getComponent on the null result fails the test.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static List<Class<?>> shown(MainActivity a) {
        List<Class<?>> out = new ArrayList<>();
        // Only fragments inside layout_home_container that are not hidden count, so the list holds
        // the visible tab fragment and is empty when a shop tab has opened a web page instead.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.layout_home_container && !f.isHidden()) out.add(f.getClass());
        }
        return out;
    }

    private static ViewDialog dialog(Dialog old) {
        // Requiring a ViewDialog other than old lets a second update check wait for its own dialog
        // instead of returning the one the first MainActivity left as the latest; passing null
        // accepts any ViewDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ViewDialog && ShadowDialog.getLatestDialog() != old);
        return (ViewDialog) ShadowDialog.getLatestDialog();
    }

    private static void back(Activity a) {
        // Only the ACTION_DOWN event is dispatched, so the test sees what MainActivity does on key
        // down alone.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    private static int hintBar(Activity a) {
        // Scans only the direct children of the content frame for a TextView with the disconnect
        // prefix and returns its visibility, or -1 when no such bar has been added.
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("网络连接已断开")) return v.getVisibility();
        }
        return -1;
    }

    private static void network(Consumer<ConnectivityManager.NetworkCallback> event) {
        Application app = RuntimeEnvironment.getApplication();
        // Calls the given callback method on every NetworkCallback registered with the shadow
        // ConnectivityManager, as a system connectivity change would, then idles so handlers
        // posted to the main thread run.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            event.accept(cb);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Five tabs, Home shown at start; a checkPosition extra picks the tab on resume. */
    @Test
    public void startShowsHomeAndCheckPositionPicksTab() {
        // A null intent starts MainActivity with no checkPosition extra and no deep link.
        ActivityController<MainActivity> c = open(MainActivity.class, null);
        MainActivity a = c.get();
        // The radio group holding rb_home has five children, one per tab.
        assertEquals(5, ((RadioGroup) a.findViewById(R.id.rb_home).getParent()).getChildCount());
        assertEquals(asList(HomeNewFragment.class), shown(a));
        // The checkPosition extra arrives through newIntent while paused and is applied on resume;
        // value 4 selects the member tab, shown both by the visible fragment and the checked
        // rb_member.
        c.pause().newIntent(new Intent(a, MainActivity.class).putExtra("checkPosition", 4)).resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(asList(MemberFragment.class), shown(a));
        assertTrue(((RadioButton) a.findViewById(R.id.rb_member)).isChecked());
    }

    /** A newer release offers an optional or a forced dialog; "update" downloads the APK and notifies. */
    @Test
    public void newerReleaseOffersUpdateThatDownloadsApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting storage write permission lets the update download go ahead without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        set("release.version", "2.0");
        // With release.version raised to 2.0 above the installed version, the startup check shows
        // an update dialog.
        main(null);
        ViewDialog d = dialog(null);
        // The title shows the release version padded to three parts, so the property 2.0 appears
        // as 2.0.0.
        assertEquals("发现新版本2.0.0", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Optional update: the left button stays visible and the dialog can be cancelled.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_dialog_left).getVisibility());
        assertTrue(shadowOf(d).isCancelable());
        d.findViewById(R.id.btn_dialog_right).performClick();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("下载完成", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The downloaded rebate.apk in the cache directory must match the backend stub file byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/rebate.apk.txt")),
                Files.readAllBytes(new File(app.getCacheDir(), "rebate.apk").toPath()));

        set("release.state", "2");
        set("release.minVersion", "1.5");
        // release.state 2 with minVersion 1.5 turns the same release into a forced update for a
        // second MainActivity.
        main(null);
        // Passing the first dialog makes the wait skip it and return the one this MainActivity
        // opens.
        d = dialog(d);
        // Forced update: the left button is gone and the dialog cannot be cancelled.
        assertEquals(View.GONE, d.findViewById(R.id.btn_dialog_left).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
    }

    /** The stores reach the Home tab; a tap opens login (flag 26) when logged out, the store page when logged in. */
    @Test
    public void homeListsStoresAndOpensThem() {
        MainActivity a = main(null);
        LinearLayout list = a.findViewById(R.id.ll_home_stores);
        // Store rows arrive asynchronously from the backend; the test waits until exactly three
        // are present.
        waitFor(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            // Row i shows store.(i+1).name at the start of its text, so rows follow the backend
            // order.
            assertTrue(((TextView) list.getChildAt(i)).getText().toString().startsWith(data.getProperty("store." + (i + 1) + ".name")));
        }
        // Row index 1 is the second store, so its fields are compared with the store.2 properties.
        list.getChildAt(1).performClick();
        Intent login = next(a, LoginActivity.class);
        // Logged out, the tap opens LoginActivity with flag 26 and carries the store's url, name,
        // webId, logo and rebateDescribe so login can continue to the store.
        assertEquals(26, login.getIntExtra("flag", 0));
        for (String k : new String[]{"url", "name", "webId", "logo", "rebateDescribe"}) {
            assertEquals(data.getProperty("store.2." + k), login.getStringExtra(k));
        }
        // After islogin is saved as true, the same row opens StoresWebviewActivity directly with
        // the store URL.
        SPUtils.saveData("islogin", true);
        list.getChildAt(1).performClick();
        assertEquals(data.getProperty("store.2.url"), next(a, StoresWebviewActivity.class).getStringExtra("url"));
    }

    /** The wake-up URLs are saved. */
    @Test
    public void wakeUpUrlsAreSaved() {
        main(null);
        // The wake-up URLs are stored as a JSON array string under get_wakeup_urls; the wait ends
        // once it is non-empty, and the parsed list must equal wakeup.1 and wakeup.2 in that
        // order.
        waitFor(() -> !SPUtils.getStringData("get_wakeup_urls").isEmpty());
        assertEquals(asList(data.getProperty("wakeup.1"), data.getProperty("wakeup.2")),
                JSON.parseArray(SPUtils.getStringData("get_wakeup_urls"), String.class));
    }

    /** Tabs show fragments or open the shop pages; back from a page returns Main to Home, without opening the page again; mourning greys Home. */
    @Test
    public void tabsSwitchFragmentsAndOpenPages() throws Exception {
        set("mourning", "1");
        // The mourning property is already set to 1, so this activity starts with Home greyed.
        ActivityController<MainActivity> c = open(MainActivity.class, null);
        MainActivity a = c.get();
        // Greying is detected through rb_home switching to a hardware layer, which happens
        // asynchronously after startup.
        waitFor(() -> a.findViewById(R.id.rb_home).getLayerType() == View.LAYER_TYPE_HARDWARE);
        tap(a, R.id.rb_coupons);
        assertEquals(asList(CategoryFragment.class), shown(a));
        tap(a, R.id.rb_member);
        assertEquals(asList(MemberFragment.class), shown(a));
        tap(a, R.id.rb_shop_card);
        // The shop-card tab opens WebviewActivity on the exchange page instead of showing a
        // fragment.
        assertEquals(SHOP + "exchange", next(a, WebviewActivity.class).getStringExtra("url"));
        tap(a, R.id.rb_shop_home);
        Intent page = next(a, WebviewActivity.class);
        assertEquals(SHOP + "preferred", page.getStringExtra("url"));
        // After the shop-home tab opens its page, no fragment in the container is visible.
        assertEquals(emptyList(), shown(a));

        // Main is paused and stopped as it would be under the page, then the page activity is
        // built from the very intent Main sent.
        c.pause().stop();
        WebviewActivity w = open(WebviewActivity.class, page).get();
        WebView wv = w.findViewById(R.id.wv);
        // Reporting the finished page gives WebviewActivity its current URL before back is
        // pressed.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, SHOP + "preferred");
        back(w);
        assertTrue(w.isFinishing());
        // Coming back to Main must show Home again and must not start the page a second time.
        c.restart().resume();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(asList(HomeNewFragment.class), shown(a));
        tap(a, R.id.rb_shop_card);
        next(a, WebviewActivity.class);
        // A later stop and restart after another shop tab also must not reopen the page.
        c.pause().stop().restart().resume();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A VIEW link with ?url= opens the web view on the app's own page; one without, or to another host, opens nothing. */
    @Test
    public void deepLinkOpensWebview() {
        // The url parameter is percent-encoded and is opened decoded, so the encoded shop path x
        // arrives as SHOP plus x.
        MainActivity a = main(new Intent(Intent.ACTION_VIEW, Uri.parse("valbevanrebate://open?url=https%3A%2F%2Fm.rebate-shop.example%2Fx")));
        assertEquals(SHOP + "x", next(a, WebviewActivity.class).getStringExtra("url"));
        // A link without url, and one whose url points to another host, each leave the new
        // MainActivity without a started activity.
        assertNull(shadowOf(main(new Intent(Intent.ACTION_VIEW, Uri.parse("valbevanrebate://open")))).getNextStartedActivity());
        assertNull(shadowOf(main(new Intent(Intent.ACTION_VIEW, Uri.parse("valbevanrebate://open?url=https%3A%2F%2Fother.example%2Fx")))).getNextStartedActivity());
    }

    /** The first back only warns. */
    @Test
    public void firstBackWarns() {
        MainActivity a = main(null);
        // A single back press shows the exit-warning toast and leaves the activity running.
        back(a);
        assertEquals("再按一次退出中民积分宝", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** Lost shows the hint bar after 300 ms, restored hides it; after a password login, a later restore logs in again and rechecks the update. */
    @Test
    public void networkLostAndRestored() {
        MainActivity a = main(null);
        // Waiting for the startup update check to set APK_VERSION to 1.0 keeps that first response
        // from landing in the middle of the network steps below.
        waitFor(() -> "1.0".equals(IDatas.SharedPreferences.APK_VERSION));
        // The hint bar stays gone right after the loss and becomes visible only after 300 ms of
        // looper time.
        network(cb -> cb.onLost(ShadowNetwork.newInstance(1)));
        assertEquals(View.GONE, hintBar(a));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, hintBar(a));
        network(cb -> cb.onAvailable(ShadowNetwork.newInstance(1)));
        // After the network returns, the bar hides again after another 300 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, hintBar(a));
        // No toast yet, since no password login has happened before this restore.
        assertNull(ShadowToast.getTextOfLatestToast());

        // screen is the inherited field that passForm and toast act on, so it is pointed at the
        // new LoginActivity.
        screen = open(LoginActivity.class, null).get();
        passForm("13800138000", "123456");
        toast(R.id.btn_login_user, "登录成功！");
        // Token from this login, compared later to detect the re-login.
        String token = SPUtils.getStringData("token");
        set("release.version", "2.0");
        // release.version is 2.0 now, so the update recheck on this restore finds a newer release.
        network(cb -> cb.onLost(ShadowNetwork.newInstance(1)));
        network(cb -> cb.onAvailable(ShadowNetwork.newInstance(1)));
        // This restore, after a password login, shows the connected toast, opens an update dialog
        // and stores a new token.
        assertEquals("已经连接网络", ShadowToast.getTextOfLatestToast());
        dialog(null);
        waitFor(() -> !token.equals(SPUtils.getStringData("token")));
    }
}
