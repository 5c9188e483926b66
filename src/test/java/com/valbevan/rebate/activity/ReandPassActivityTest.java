/*
 * Robolectric tests of ReandPassActivity in its register and find modes, run against a server
 * helper that reveals the picture text and SMS code the backend issued. start builds the activity
 * from type and userName extras and waits for codeKey, because sendSms reads the picture text by
 * that key. register chains start, sendSms, fill, the consent checkbox and submit, and waits until
 * the screen finishes. canLogin then checks the resulting password directly against the backend
 * with a plain OkHttp client.
 */
package com.valbevan.rebate.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valbevan.rebate.AppTest;
import com.valbevan.rebate.R;
import com.valbevan.rebate.base.SPData;
import com.valbevan.rebate.helper.SPUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReandPassActivityTest extends AppTest {
    /**
     * Current activity, also assigned to the inherited screen field so type, toast, v and text act
     * on it.
     */
    ReandPassActivity a;

    ReandPassActivity start(String type, String userName) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReandPassActivity.class)
                .putExtra("type", type).putExtra("userName", userName);
        screen = a = Robolectric.buildActivity(ReandPassActivity.class, i).setup().get();
        // codeKey stays null until the picture code has loaded; sending an SMS before then would
        // have no key to look up.
        waitFor(() -> a.codeKey != null);
        return a;
    }

    /** Types the phone and the picture text and asks for the SMS; expects the given toast. */
    void sendSms(String phone, String expect) {
        type(R.id.et_rf_phone_num, phone);
        // The picture text is fetched from the server helper for the current codeKey, so it stays
        // correct after the key is refreshed.
        type(R.id.et_pic_pass_code, server.pictureText(a.codeKey));
        toast(R.id.tv_rf_sms_code, expect);
    }

    void fill(String code, String pass) {
        type(R.id.et_rf_sms_code, code);
        type(R.id.et_rf_pass, pass);
    }

    /** Registers the phone through the register screen and waits until it has closed. */
    void register(String phone, String pass) {
        start("register", "");
        sendSms(phone, a.getString(R.string.register_message_sendsuccess));
        // The SMS code the server issued for this phone.
        fill(server.smsCode(phone), pass);
        ((CheckBox) v(R.id.cb_re)).setChecked(true);
        // Submit only after the consent checkbox is set; without it the form stops at the consent
        // toast.
        v(R.id.btn_rf_submit).performClick();
        waitFor(() -> a.isFinishing());
    }

    static boolean canLogin(String phone, String pass) throws Exception {
        // The backend base comes from the rebate.backend system property; the form posts userName
        // and passWord as the app does.
        Request r = new Request.Builder().url(System.getProperty("rebate.backend") + "/api/user/login")
                .post(new FormBody.Builder().add("userName", phone).add("passWord", pass).build()).build();
        // execute is synchronous, and success is taken as the raw body containing the quoted code
        // 200 pair; any other body, including an error JSON, gives false.
        return new OkHttpClient().newCall(r).execute().body().string().contains("\"code\":\"200\"");
    }

    // Picture code, SMS (template 82), verify, register, log in and open Main on tab 0.
    @Test
    public void registerAndLogIn() throws Exception {
        register("13957200001", "abc123");
        // The picture code image has been decoded into a bitmap drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) v(R.id.iv_pic_pass_code)).getDrawable()).getBitmap());
        assertEquals("欢迎注册示例返利", text(R.id.tv_rf_title));
        // After registering, the screen starts MainActivity with checkPosition 0, the first tab.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("checkPosition", -1));
        assertTrue(SPUtils.getBooleanData("islogin"));
        String token = SPUtils.getStringData("token");
        // Login state is saved: islogin true, the user id stored both by SPData and under
        // usercode, and a cookie that begins with the saved token.
        assertEquals(SPData.getUserID(a), SPUtils.getStringData("usercode"));
        assertTrue(SPData.getCookie(a).startsWith("token=" + token));
        assertTrue(canLogin("13957200001", "abc123"));
    }

    // Register checks: send-code checks, a registered phone, submit checks, consent, wrong code.
    @Test
    public void registerChecks() {
        start("register", "");
        // With an empty phone, both the SMS button and submit stop at the same missing-phone
        // toast.
        toast(R.id.tv_rf_sms_code, "请先输入手机号");
        toast(R.id.btn_rf_submit, "请先输入手机号");
        // Nine digits fail the 11-digit check; an 11-digit phone then fails only for the missing
        // picture text.
        type(R.id.et_rf_phone_num, "139001390");
        toast(R.id.tv_rf_sms_code, "请输入11位有效手机号");
        type(R.id.et_rf_phone_num, "13957200002");
        toast(R.id.tv_rf_sms_code, "请输入图片中的字母或数字");
        // A failed local check leaves the SMS button enabled.
        assertTrue(v(R.id.tv_rf_sms_code).isEnabled());
        String key = a.codeKey;
        // A phone the backend already has gets its refusal as a toast, and the picture code is
        // reloaded with a new key.
        sendSms("13800138000", "该手机号已注册");
        waitFor(() -> !key.equals(a.codeKey));
        // The button label resets and the button stays enabled after the refusal.
        assertEquals("免费获取", text(R.id.tv_rf_sms_code));
        assertTrue(v(R.id.tv_rf_sms_code).isEnabled());
        type(R.id.et_rf_phone_num, "13957200002");
        // Submit checks run in order: code, empty password, under six characters, consent, then
        // the server's wrong-code answer.
        toast(R.id.btn_rf_submit, "请输入正确验证码");
        fill("000000", "");
        toast(R.id.btn_rf_submit, "请先输入密码");
        fill("000000", "12345");
        toast(R.id.btn_rf_submit, "密码不能少于6个字");
        fill("000000", "123456");
        toast(R.id.btn_rf_submit, "请阅读并勾选同意服务协议");
        ((CheckBox) v(R.id.cb_re)).setChecked(true);
        toast(R.id.btn_rf_submit, "验证码错误");
        // The wrong code keeps the screen open and saves no login.
        assertFalse(a.isFinishing());
        assertFalse(SPUtils.getBooleanData("islogin"));
    }

    // Find password (template 81): wrong code, same password, then a new one that logs in.
    @Test
    public void findPassword() throws Exception {
        // The phone is registered first so that find mode has an account to reset.
        register("13957200003", "first1");
        start("find", "13957200003");
        assertEquals("找回密码", text(R.id.tv_rf_title));
        // In find mode the userName extra fills the phone field and the help row is hidden.
        assertEquals("13957200003", text(R.id.et_rf_phone_num));
        assertEquals(View.GONE, v(R.id.ll_rf_help).getVisibility());
        sendSms("13957200003", a.getString(R.string.register_message_sendsuccess));
        // After a successful send the button counts down from 60 seconds and is disabled.
        assertEquals("重新发送(60秒)", text(R.id.tv_rf_sms_code));
        assertFalse(v(R.id.tv_rf_sms_code).isEnabled());
        fill("", "second2");
        toast(R.id.btn_rf_submit, "请输入正确验证码");
        String code = server.smsCode("13957200003");
        // Picks a six-digit code that surely differs from the issued one: 111111 if the real code
        // is 000000, otherwise 000000.
        fill(code.equals("000000") ? "111111" : "000000", "second2");
        toast(R.id.btn_rf_submit, "验证码错误");
        fill(code, "first1");
        // Reusing the current password is refused with its own toast.
        toast(R.id.btn_rf_submit, "新密码与原密码相同");
        fill(code, "second2");
        toast(R.id.btn_rf_submit, a.getString(R.string.modify_success));
        assertTrue(a.isFinishing());
        // The new password works at the backend and the old one no longer does.
        assertTrue(canLogin("13957200003", "second2"));
        assertFalse(canLogin("13957200003", "first1"));
    }

    // An unregistered phone gets the server's answer to the SMS request, and short passwords are refused.
    @Test
    public void findChecks() {
        start("find", "");
        // find mode with an empty userName; an unregistered phone gets the server's refusal and
        // the button label returns to its initial text.
        sendSms("13957200004", "手机号未注册");
        assertEquals("获取验证码", text(R.id.tv_rf_sms_code));
        fill("123456", "12345");
        toast(R.id.btn_rf_submit, "密码不能少于6个字");
        fill("123456", "");
        toast(R.id.btn_rf_submit, "请先输入密码");
        // Clearing the phone makes submit stop at the missing-phone toast before any other check.
        type(R.id.et_rf_phone_num, "");
        toast(R.id.btn_rf_submit, "请先输入手机号");
    }
}
