/*
 * Robolectric tests of SettingActivity: the cache size label and clearing, the version label and
 * update dialog, the account labels, logout and the navigation rows. reset clears the static
 * update fields and SIM_ISOK and grants storage permission before each test. versionAndUpdate
 * calls it again mid-test and in finally, so the second activity runs its own update check. login
 * goes through the application's re-login and waits for islogin, after which rows that need an
 * account open their real screens instead of LoginActivity.
 */
package com.valbevan.rebate.activity.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.valbevan.rebate.AppTest;
import com.valbevan.rebate.R;
import com.valbevan.rebate.RebateApplication;
import com.valbevan.rebate.activity.LoginActivity;
import com.valbevan.rebate.activity.webview.WebviewActivity;
import com.valbevan.rebate.base.Consts;
import com.valbevan.rebate.base.SPData;
import com.valbevan.rebate.helper.SPUtils;
import com.valbevan.rebate.utils.GetFileSizeUtil;
import com.valbevan.rebate.utils.IDatas;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These static fields outlive a single activity, so values left by one test would change
        // what the next activity's update check shows.
        IDatas.SharedPreferences.APK_VERSION = IDatas.SharedPreferences.APK_URL = IDatas.SharedPreferences.CURRENT_VERSION = "";
        IDatas.SharedPreferences.IS_DOWNLOAD = Consts.SIM_ISOK = false;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Logs in through the application's own re-login with the seed account. */
    private void login() {
        SPUtils.saveData("username", "13800138000");
        SPUtils.saveData("password", "123456");
        ((RebateApplication) app).login();
        waitFor(() -> SPUtils.getBooleanData("islogin"));
    }

    /** Cache size label; clearing empties the cache and file folders, or tells that there is no sdcard. */
    @Test
    public void cacheSizeAndClear() throws Exception {
        // Deleting the picture storage first makes the size label depend only on the files written
        // below.
        GetFileSizeUtil.deleteDirectory(IDatas.APP_PIC_STORAGE_PATH);
        File cache = new File(IDatas.APP_PIC_STORAGE_PATH + "cache");
        cache.mkdirs();
        // 2048 bytes in the cache folder give 2048 / 1024 = 2, shown as 2.00K; the one-byte file
        // in the file folder could not change the two decimals.
        Files.write(new File(cache, "a.jpg").toPath(), new byte[2048]);
        File file = new File(IDatas.APP_FILE_STORAGE_PATH, "f.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1]);
        SettingActivity a = open();
        assertEquals("2.00K", text(a, R.id.tv_img_cache));
        // With external storage reported removed, clearing only toasts the missing-sdcard message
        // and leaves the cached file in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(a, R.id.ll_setting_clear);
        assertEquals("没有找到sdcard，请检查sdcard是否插入", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cache.list().length);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is mounted, clearing removes the cached file but keeps the cache folder,
        // deletes the file-folder file and resets the label to 0K.
        click(a, R.id.ll_setting_clear);
        assertEquals("成功清除缓存", ShadowToast.getTextOfLatestToast());
        assertEquals("0K", text(a, R.id.tv_img_cache));
        assertTrue(cache.isDirectory());
        assertEquals(0, cache.list().length);
        assertFalse(file.exists());
    }

    /** Version label and "new" marker; tap shows "latest" or the update dialog, whose update downloads the APK. */
    @Test
    public void versionAndUpdate() throws Exception {
        SettingActivity a = open();
        // The label shows the installed version as 1.0.0 once loaded, and with no newer release
        // the new marker stays gone.
        waitFor(() -> text(a, R.id.tv_setting_ver).equals("1.0.0"));
        assertEquals(View.GONE, a.findViewById(R.id.tv_app_ver_new).getVisibility());
        click(a, R.id.setting_app_ver);
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
        // reset again empties the static fields filled by the first activity's check, so the
        // second activity fetches the release afresh.
        reset();
        // Changed directly rather than through a helper, so finally sets it back to 1.0 and resets
        // the statics even if an assertion fails.
        data.setProperty("release.version", "2.0");
        try {
            SettingActivity b = open();
            waitFor(() -> b.findViewById(R.id.tv_app_ver_new).getVisibility() == View.VISIBLE);
            assertEquals("1.0.0", text(b, R.id.tv_setting_ver));
            click(b, R.id.setting_app_ver);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // This dialog shows the release version as given, 2.0, and the release description as
            // its content.
            assertEquals("发现新版本2.0", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
            assertEquals(data.getProperty("release.description"), ((TextView) d.findViewById(R.id.tv_dialog_content)).getText().toString());
            d.findViewById(R.id.btn_dialog_right).performClick();
            File apk = new File(app.getCacheDir(), "rebate.apk");
            long want = new File("stubs/backend/rebate.apk.txt").length();
            // The download is complete when rebate.apk in the cache directory reaches the length
            // of the backend stub file.
            waitFor(() -> apk.length() == want);
        } finally {
            data.setProperty("release.version", "1.0");
            reset();
        }
    }

    /** OnResume's checkset fills the account labels of a logged-in user. */
    @Test
    public void accountLabels() {
        login();
        SettingActivity a = open();
        // The account labels are filled asynchronously on resume, so the test waits for the
        // bound-phone label before checking the others.
        waitFor(() -> text(a, R.id.tv_bind_phone_num).equals("已绑定"));
        assertEquals("修改", text(a, R.id.tv_set_pass_info));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_setting_logout).getVisibility());
    }

    /** Logout clears the saved user, returns RESULT_OK, finishes and ends the session on the server. */
    @Test
    public void logout() {
        login();
        SettingActivity a = open();
        click(a, R.id.btn_setting_logout);
        assertFalse(SPUtils.getBooleanData("islogin"));
        // Concatenating cookie, token and user id into one string checks that all three are empty
        // at once.
        assertEquals("", SPData.getCookie(app) + SPUtils.getStringData("token") + SPData.getUserID(app));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // Ending the session at the server is observed through the LOGOUT log tag, which arrives
        // after the response.
        waitFor(() -> !ShadowLog.getLogsForTag("LOGOUT").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("LOGOUT").get(0).msg.contains("已退出"));
    }

    /** Rows open their pages and screens; login-only rows open LoginActivity (flag 20) when logged out. */
    @Test
    public void rows() {
        SettingActivity a = open();
        // ids and urls are parallel arrays: ids[i] must open the web view on the site base plus
        // urls[i], and only the first row also passes a name.
        int[] ids = {R.id.ll_setting_agree, R.id.ll_setting_privacy_s1, R.id.ll_setting_privacy_s2,
                R.id.ll_setting_privacy_s3, R.id.ll_setting_privacy_s4, R.id.setting_address, R.id.ll_setting_cancellation};
        String[] urls = {"file?name=UserAgreement", "file?name=PrivacyPolicyBrief", "file?name=InformationCollectionList",
                "file?name=InformationSharingList", "file?name=ApplicationPermissionDescription", "addressList", "Change&Cancellation"};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), in.getComponent().getClassName());
            assertEquals("https://m.rebate.example/" + urls[i], in.getStringExtra("url"));
            assertEquals(i == 0 ? "用户协议" : null, in.getStringExtra("name"));
        }
        assertStarts(a, R.id.ll_setting_feed, FeedBackActivity.class);
        assertStarts(a, R.id.ll_setting_permission, SysPerMissionSetActivity.class);
        for (int id : new int[]{R.id.setting_pass, R.id.setting_bind_phone, R.id.setting_bind_wx}) {
            // Each login-only row gets a fresh activity because, when logged out, the row opens
            // LoginActivity with flag 20 and finishes the settings screen.
            SettingActivity b = open();
            Intent in = assertStarts(b, id, LoginActivity.class);
            assertEquals(20, in.getIntExtra("flag", 0));
            assertTrue(b.isFinishing());
        }
        login();
        SettingActivity c = open();
        // Waiting for the password label confirms the logged-in state has reached the screen
        // before the rows are tapped.
        waitFor(() -> text(c, R.id.tv_set_pass_info).equals("修改"));
        // Logged in, the password and bind-phone rows open their screens with type 1, and the
        // activity stays open.
        assertEquals("1", assertStarts(c, R.id.setting_pass, ResetPwdActivity.class).getStringExtra("type"));
        assertEquals("1", assertStarts(c, R.id.setting_bind_phone, BindPhoneActivity.class).getStringExtra("type"));
        assertStarts(c, R.id.setting_bind_wx, BindWXActivity.class);
        assertFalse(c.isFinishing());
    }

    /**
     * Clicks the view, pops the next started intent, checks its target class and returns it for
     * further checks on its extras.
     */
    private static Intent assertStarts(Activity a, int id, Class<?> cls) {
        click(a, id);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return in;
    }
}
