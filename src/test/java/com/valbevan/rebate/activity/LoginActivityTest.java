/*
 * Drives LoginActivity end to end under Robolectric against the backend server set up by AppTest.
 * Each test starts the screen with a flag and extras, waits until a picture-code key has arrived,
 * then types, clicks and waits for toasts or started activities. The server reveals the expected
 * picture text and SMS code, and login results are read back through SPUtils and SPData.
 */
package com.valbevan.rebate.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.valbevan.rebate.AppTest;
import com.valbevan.rebate.R;
import com.valbevan.rebate.activity.setting.ResetPwdActivity;
import com.valbevan.rebate.activity.setting.SettingActivity;
import com.valbevan.rebate.activity.setting.UserInfoActivity;
import com.valbevan.rebate.activity.webview.WebviewActivity;
import com.valbevan.rebate.base.SPData;
import com.valbevan.rebate.helper.SPUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTest {
    /**
     * Passed as the url extra; the routing and back tests expect it to be forwarded unchanged.
     */
    static final String URL = "https://m.shop.example/p";
    /**
     * The activity under test, also stored in screen for the view helpers.
     */
    LoginActivity a;

    /** Starts the screen with a flag and extras (key, value, ...) and waits for the picture code. */
    LoginActivity start(int flag, String... kv) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("flag", flag);
        // Extras are read in pairs: index k is a key and k+1 is its value.
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        // setup drives the activity to the resumed state before the view helpers use it.
        screen = a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        // codeKey is set once the picture-code answer arrives, so no test types a code before one
        // exists.
        waitFor(() -> a.codeKey != null);
        return a;
    }

    Intent next(Class<?> c) {
        // Pops the next started activity and fails unless it targets the given class.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    // Picture code, SMS sent with countdown, verify + fastLogin save the user and cookie.
    @Test
    public void smsLogin() {
        start(0);
        assertNotNull(((BitmapDrawable) ((ImageView) v(R.id.iv_pic_login_code)).getDrawable()).getBitmap());
        type(R.id.et_phone_num, "13700137001");
        // Asks the server what text it drew for the current key, so the typed code matches.
        type(R.id.et_pic_code, server.pictureText(a.codeKey));
        toast(R.id.tv_sms_code_send, a.getString(R.string.register_message_sendsuccess));
        // Sending starts the countdown: the button shows 60 seconds and is disabled.
        assertEquals("重新发送(60秒)", text(R.id.tv_sms_code_send));
        assertFalse(v(R.id.tv_sms_code_send).isEnabled());
        // The server reveals the SMS code it issued for this number.
        type(R.id.et_sms_code, server.smsCode("13700137001"));
        ((CheckBox) v(R.id.cb_sms)).setChecked(true);
        toast(R.id.btn_login_phone, "登录成功！");
        // A good login sets islogin, stores the user id and token, copies the id to usercode, and
        // starts the cookie with token= and the token.
        assertTrue(SPUtils.getBooleanData("islogin"));
        String id = SPData.getUserID(a), token = SPUtils.getStringData("token");
        assertFalse(id.isEmpty() || token.isEmpty());
        assertEquals(id, SPUtils.getStringData("usercode"));
        assertTrue(SPData.getCookie(a).startsWith("token=" + token));
        // After login the send button is back to its idle label, so the countdown was stopped.
        assertEquals("获取验证码", text(R.id.tv_sms_code_send));
    }

    // Field checks and consent of the phone form; server answers for a wrong picture or SMS code.
    @Test
    public void smsChecks() {
        start(0);
        // With an empty phone number, both buttons complain before any request is made.
        toast(R.id.tv_sms_code_send, "请先输入手机号");
        toast(R.id.btn_login_phone, "请先输入手机号");
        // Ten digits fail the mobile-number pattern.
        type(R.id.et_phone_num, "1380013800");
        toast(R.id.tv_sms_code_send, "请输入11位有效手机号");
        toast(R.id.btn_login_phone, "请输入11位有效手机号");
        type(R.id.et_phone_num, "13800138000");
        // The phone number is valid but the picture code is empty, and the send button stays
        // enabled.
        toast(R.id.tv_sms_code_send, "请输入图片中的字母或数字");
        assertTrue(v(R.id.tv_sms_code_send).isEnabled());
        // The old key is kept because a wrong picture code makes the screen fetch a new one, which
        // the wait below detects.
        String key = a.codeKey;
        type(R.id.et_pic_code, "!!!!");
        toast(R.id.tv_sms_code_send, "图片验证码错误");
        waitFor(() -> !key.equals(a.codeKey));
        assertTrue(v(R.id.tv_sms_code_send).isEnabled());
        // The checks run in order: a missing SMS code, then missing consent, then a wrong code
        // rejected by the server, and no login is saved.
        toast(R.id.btn_login_phone, "请输入验证码");
        type(R.id.et_sms_code, "000000");
        toast(R.id.btn_login_phone, "请阅读并勾选同意服务协议");
        ((CheckBox) v(R.id.cb_sms)).setChecked(true);
        toast(R.id.btn_login_phone, "验证码错误");
        assertFalse(SPUtils.getBooleanData("islogin"));
    }

    // Form toggle, show/hide password, clear buttons, password login.
    @Test
    public void passwordLogin() {
        start(0);
        passForm("13800138000", "123456");
        // passForm switched to the password form, so the phone layout is hidden and the user
        // layout is shown with its own title.
        assertEquals(View.GONE, v(R.id.ll_phone_login).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.ll_user_login).getVisibility());
        assertEquals("账号密码登录", text(R.id.tv_login_title));
        // pass_see toggles the password between plain and masked.
        click(R.id.pass_see);
        assertSame(HideReturnsTransformationMethod.getInstance(), ((EditText) v(R.id.et_userPass)).getTransformationMethod());
        click(R.id.pass_see);
        assertSame(PasswordTransformationMethod.getInstance(), ((EditText) v(R.id.et_userPass)).getTransformationMethod());
        // Pairs each text field with its clear button. Typing shows the button and clicking it
        // empties the field; the button must then hide for every field except the picture code.
        // The old text is restored so the login below still uses the passForm values.
        int[][] clear = {{R.id.et_phone_num, R.id.ib_phone_clear}, {R.id.et_sms_code, R.id.ib_sms_clear},
                {R.id.et_pic_code, R.id.ib_pic_clear}, {R.id.et_userName, R.id.ib_user_clear}, {R.id.et_userPass, R.id.ib_pass_clear}};
        for (int[] c : clear) {
            String old = text(c[0]);
            type(c[0], "x");
            assertEquals(View.VISIBLE, v(c[1]).getVisibility());
            click(c[1]);
            assertEquals("", text(c[0]));
            if (c[0] != R.id.et_pic_code) assertEquals(View.GONE, v(c[1]).getVisibility());
            type(c[0], old);
        }
        toast(R.id.btn_login_user, "登录成功！");
        assertTrue(SPUtils.getBooleanData("islogin"));
        assertEquals(SPData.getUserID(a), SPUtils.getStringData("usercode"));
        assertTrue(SPData.getCookie(a).startsWith("token=" + SPUtils.getStringData("token")));
        // Switching back to the phone form fetches a new picture-code key.
        String key = a.codeKey;
        click(R.id.tv_login_type);
        assertEquals("手机快捷登录", text(R.id.tv_login_title));
        assertEquals(View.VISIBLE, v(R.id.ll_phone_login).getVisibility());
        waitFor(() -> !key.equals(a.codeKey));
    }

    // Password form checks, consent, wrong password, e-mail login.
    @Test
    public void passwordChecks() {
        start(0);
        // The checks run in order: empty name, bad name format, empty password, consent, then a
        // wrong password rejected by the server.
        passForm("", "");
        toast(R.id.btn_login_user, "用户名不能为空");
        type(R.id.et_userName, "abc");
        toast(R.id.btn_login_user, "用户名格式不正确!");
        type(R.id.et_userName, "13800138000");
        toast(R.id.btn_login_user, "请先输入密码");
        type(R.id.et_userPass, "bad-pass");
        ((CheckBox) v(R.id.cb_pass)).setChecked(false);
        toast(R.id.btn_login_user, "请阅读并勾选同意服务协议");
        ((CheckBox) v(R.id.cb_pass)).setChecked(true);
        toast(R.id.btn_login_user, "用户名或密码错误");
        assertFalse(SPUtils.getBooleanData("islogin"));
        // An e-mail address is accepted as the user name.
        type(R.id.et_userName, "user@rebate.example");
        type(R.id.et_userPass, "123456");
        toast(R.id.btn_login_user, "登录成功！");
        assertTrue(SPUtils.getBooleanData("islogin"));
    }

    // Where each flag leads after a password login.
    @Test
    public void flagRouting() {
        // Each case pairs a flag with its expected outcome: null means stay open with nothing
        // started, an Integer is the expected result code, and a class is the activity started
        // next.
        Object[][] cases = {{0, null}, {1, 123}, {7, Activity.RESULT_OK}, {10, StoresWebviewActivity.class},
                {16, ResetPwdActivity.class}, {20, SettingActivity.class}, {22, WebviewActivity.class},
                {26, StoresWebviewActivity.class}, {27, UserInfoActivity.class}, {29, WebviewActivity.class}};
        for (Object[] c : cases) {
            int flag = (int) c[0];
            // Clearing the flag first makes the wait below see this run's login, not the previous
            // one.
            SPUtils.saveData("islogin", false);
            start(flag, "url", URL, "name", "店", "webId", "w1", "logo", "l.png", "rebateDescribe", "5%");
            passForm("13800138000", "123456");
            click(R.id.btn_login_user);
            waitFor(() -> SPUtils.getBooleanData("islogin"));
            String m = "flag " + flag;
            // Every flag except 0 and 10 finishes the screen after login.
            assertEquals(m, flag != 0 && flag != 10, a.isFinishing());
            if (!(c[1] instanceof Class)) {
                assertNull(m, shadowOf(a).getNextStartedActivity());
                if (c[1] != null) assertEquals(m, c[1], shadowOf(a).getResultCode());
                continue;
            }
            Intent i = next((Class<?>) c[1]);
            // Flag 10 sends a fixed name rather than the name extra.
            if (flag == 10) assertEquals("淘宝", i.getStringExtra("name"));
            if (flag == 22 || flag == 26) assertEquals("店", i.getStringExtra("name"));
            // Flag 26 also forwards webId, the logo as mlistlogo, and rebateDescribe.
            if (flag == 26) {
                assertEquals("w1", i.getStringExtra("webId"));
                assertEquals("l.png", i.getStringExtra("mlistlogo"));
                assertEquals("5%", i.getStringExtra("rebateDescribe"));
            }
            if (c[1] == WebviewActivity.class || c[1] == StoresWebviewActivity.class) assertEquals(m, URL, i.getStringExtra("url"));
        }
    }

    // Back (button or key) per flag.
    @Test
    public void back() {
        // Odd flags use the back key and even flags the back button view, so both paths are
        // covered.
        for (int flag : new int[] {1, 23, 30, 31}) {
            start(flag, "url", URL);
            if (flag % 2 == 0) click(R.id.ll_login_back);
            else assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertTrue(a.isFinishing());
            // Flag 1 just closes, flag 31 reopens the web page with the url, and flags 23 and 30
            // return to MainActivity.
            if (flag == 1) assertNull(shadowOf(a).getNextStartedActivity());
            else if (flag == 31) assertEquals(URL, next(WebviewActivity.class).getStringExtra("url"));
            else next(MainActivity.class);
        }
    }

    // WeChat login asks consent of the form shown (else the privacy dialog, with its link), saves the type, closes.
    @Test
    public void weChatLogin() {
        start(0);
        ((CheckBox) v(R.id.cb_sms)).setChecked(true);
        // Consent on the phone form is ticked, so no dialog appears; the screen closes and saves
        // wxType as Login in the SPUtils.NAME preferences.
        click(R.id.ll_SF_login);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(a.isFinishing());
        assertEquals("Login", a.getSharedPreferences(SPUtils.NAME, Context.MODE_PRIVATE).getString("wxType", ""));
        start(0);
        ((CheckBox) v(R.id.cb_sms)).setChecked(true);
        // The password form's own consent box is unticked, so WeChat login shows the privacy
        // dialog instead.
        click(R.id.tv_login_type);
        click(R.id.ll_SF_login);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        Spanned s = (Spanned) ((TextView) d.findViewById(R.id.privacy_tips)).getText();
        // The first link span in the dialog opens the privacy policy page.
        s.getSpans(0, s.length(), QMUITouchableSpan.class)[0].onSpanClick(null);
        assertEquals("https://m.shop.example/file?name=PrivacyPolicy", next(WebviewActivity.class).getStringExtra("url"));
        // Cancel closes the dialog and keeps the screen open, while OK below closes it and
        // finishes the screen.
        d.findViewById(R.id.privacy_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        click(R.id.ll_SF_login);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.privacy_ok).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    // Help, agreement/privacy spans and links, register and find password (and no network).
    @Test
    public void links() {
        start(0);
        click(R.id.ll_login_help);
        assertEquals("https://m.shop.example/login/help", next(WebviewActivity.class).getStringExtra("url"));
        Spanned s = (Spanned) ((TextView) v(R.id.tv_sms_privacy_txt)).getText();
        QMUITouchableSpan[] spans = s.getSpans(0, s.length(), QMUITouchableSpan.class);
        // The spans are sorted by start position, so index 0 is the agreement link and index 1 the
        // privacy link, whatever order getSpans returns.
        Arrays.sort(spans, (x, y) -> s.getSpanStart(x) - s.getSpanStart(y));
        assertEquals(2, spans.length);
        spans[0].onSpanClick(v(R.id.tv_sms_privacy_txt));
        Intent i = next(WebviewActivity.class);
        assertEquals("https://m.shop.example/file?name=UserAgreement", i.getStringExtra("url"));
        assertEquals("用户协议", i.getStringExtra("name"));
        spans[1].onSpanClick(v(R.id.tv_sms_privacy_txt));
        assertEquals("https://m.shop.example/file?name=PrivacyPolicy", next(WebviewActivity.class).getStringExtra("url"));
        click(R.id.tv_pass_proto);
        assertEquals("https://m.shop.example/file?name=UserAgreement", next(WebviewActivity.class).getStringExtra("url"));
        click(R.id.tv_pass_privacy);
        assertEquals("https://m.shop.example/file?name=PrivacyPolicy", next(WebviewActivity.class).getStringExtra("url"));
        // Register and find-password open the same activity, told apart by the type extra; find
        // also passes the typed user name.
        click(R.id.tv_register);
        assertEquals("register", next(ReandPassActivity.class).getStringExtra("type"));
        type(R.id.et_userName, "13800138000");
        click(R.id.tv_find_pass);
        i = next(ReandPassActivity.class);
        assertEquals("find", i.getStringExtra("type"));
        assertEquals("13800138000", i.getStringExtra("userName"));
        // With no active network, both buttons only toast the HTTP error and start nothing.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toast(R.id.tv_register, a.getString(R.string.httperror));
        toast(R.id.tv_find_pass, a.getString(R.string.httperror));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
