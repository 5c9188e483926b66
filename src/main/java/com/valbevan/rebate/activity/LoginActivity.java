/*
 * Runs the sign-in screen, with two panels the user can toggle between: SMS quick login (phone,
 * picture code, SMS code) and account login (email or phone plus password), plus a WeChat
 * authorization shortcut. SMS login takes three network calls in order. A picture code is fetched
 * first, and its key is kept. The SMS code is then requested, passing that key and the typed
 * picture code. Finally the SMS code is verified before the fast-login call is made. Both login
 * paths store the session cookie, user id and token, then call one routing method that uses the
 * launch "flag" extra to decide where to go. A main-thread Handler drives a 60-second resend
 * countdown on the send-code button.
 */
package com.valbevan.rebate.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valbevan.rebate.R;
import com.valbevan.rebate.activity.setting.FeedBackActivity;
import com.valbevan.rebate.activity.setting.ResetPwdActivity;
import com.valbevan.rebate.activity.setting.SettingActivity;
import com.valbevan.rebate.activity.setting.UserInfoActivity;
import com.valbevan.rebate.activity.webview.WebviewActivity;
import com.valbevan.rebate.base.SPData;
import com.valbevan.rebate.helper.SPUtils;
import com.valbevan.rebate.javabean.user.FastLoginBean;
import com.valbevan.rebate.javabean.user.LoginBean;
import com.valbevan.rebate.utils.HttpUtil;
import com.valbevan.rebate.utils.LogUtils;
import com.valbevan.rebate.utils.MD5Util;
import com.valbevan.rebate.utils.ToastUtil;
import com.valbevan.rebate.utils.Util;
import com.valbevan.rebate.utils.netConnection.NetUtils;
import com.valbevan.rebate.view.ViewProgressDialog;

import java.util.List;

import okhttp3.Cookie;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private EditText et_phone, et_code, et_userName, et_pass, et_pic;
    private TextView tv_login_tips, tv_login_title, tv_send_code, tv_find_pass, tv_login_change, tv_register,
            tv_sms_proto, tv_pass_proto, tv_sms_privacy, tv_pass_privacy;
    private TextView tv_phone_line, tv_code_line, tv_user_line, tv_pass_line, tv_pic_line;
    private Button login_btn_phone, login_btn_user;
    private ImageView see_pass, iv_pic_code;
    private ImageButton btn_phone_clear, btn_code_clear, btn_user_clear, btn_pass_clear, btn_pic_clear;
    private LinearLayout ll_login_back, ll_login_help, ll_phone_login, ll_user_login, ll_SF_login, ll_sy_login;
    private CheckBox cb_pass, cb_sms;
    /**
     * see tracks whether the password is shown as plain text. sCheck and pCheck mirror the
     * agreement checkboxes of the SMS and password panels. phone is true while the SMS panel is
     * the visible one, which is the initial layout state.
     */
    private boolean see = false, sCheck = false, pCheck = false, phone = true;
    /**
     * smsCode is captured when the phone login button is clicked and is reused by smsLogin() after
     * verification. codeKey comes from the latest picture-code response and is sent with the SMS
     * request, so it must match the picture the user is reading.
     */
    protected String smsCode, codeKey;
    private String modifyNum = "";
    /**
     * Copied from the launching intent in onCreate. Each is null when the extra is absent, and
     * getCouponByUsername() and goBack() pass some of them on unchanged.
     */
    String url = "", name = "", fan = "", logo = "", notice = "", id = "";
    private int page = -1;
    private String webId = "";
    /**
     * Routing selector read from the "flag" extra. When absent it defaults to 0, which matches no
     * case in getCouponByUsername() or goBack().
     */
    int flag = 0;
    /**
     * Dismissed by several network callbacks and replaced by showProgress(); it stays null unless
     * showProgress() has run.
     */
    private ViewProgressDialog pd;
    /**
     * WeChat SDK handle, created and registered in onCreate before startWXLogin() can call sendReq
     * on it.
     */
    private IWXAPI api;
    private QMUISpanTouchFixTextView qt_sms_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        // The translucent status bar lets the layout draw behind the status bar. On API 23 and
        // above, the light-status-bar flag switches the status icons to a dark colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The same app id is passed to both createWXAPI and registerApp, so the auth request in
        // startWXLogin() is sent under that registration.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        fan = intent.getStringExtra("fan");
        logo = intent.getStringExtra("logo");
        notice = intent.getStringExtra("notice");
        id = intent.getStringExtra("id");
        webId = intent.getStringExtra("webId");
        // The extra key "pager" (not "page") is read into page, with 0 when missing.
        flag = intent.getIntExtra("flag", 0);
        LogUtils.e("bbbbbbbb", "flag:" + flag);
        page = intent.getIntExtra("pager", 0);
        initView();
        initData();
        getPicCode();
        enableCode();
    }

    /**
     * Binds every widget field by id. The send-code view is enabled here so the first tap works
     * before any countdown has run.
     */
    private void initView() {
        ll_login_back = findViewById(R.id.ll_login_back);
        ll_login_help = findViewById(R.id.ll_login_help);
        ll_phone_login = findViewById(R.id.ll_phone_login);
        ll_user_login = findViewById(R.id.ll_user_login);
        ll_SF_login = findViewById(R.id.ll_SF_login);
        ll_sy_login = findViewById(R.id.ll_sy_login);
        tv_login_title = findViewById(R.id.tv_login_title);
        tv_login_tips = findViewById(R.id.tv_login_tips);
        tv_send_code = findViewById(R.id.tv_sms_code_send);
        tv_find_pass = findViewById(R.id.tv_find_pass);
        tv_login_change = findViewById(R.id.tv_login_type);
        tv_register = findViewById(R.id.tv_register);
        tv_phone_line = findViewById(R.id.tv_phone_line);
        tv_code_line = findViewById(R.id.tv_code_line);
        tv_user_line = findViewById(R.id.tv_userName_line);
        tv_pass_line = findViewById(R.id.tv_pass_line);
        tv_pic_line = findViewById(R.id.tv_pic_line);
        tv_sms_proto = findViewById(R.id.tv_sms_proto);
        tv_pass_proto = findViewById(R.id.tv_pass_proto);
        tv_sms_privacy = findViewById(R.id.tv_sms_privacy);
        tv_pass_privacy = findViewById(R.id.tv_pass_privacy);
        cb_pass = findViewById(R.id.cb_pass);
        cb_sms = findViewById(R.id.cb_sms);
        et_phone = findViewById(R.id.et_phone_num);
        et_code = findViewById(R.id.et_sms_code);
        et_userName = findViewById(R.id.et_userName);
        et_pass = findViewById(R.id.et_userPass);
        et_pic = findViewById(R.id.et_pic_code);
        login_btn_phone = findViewById(R.id.btn_login_phone);
        login_btn_user = findViewById(R.id.btn_login_user);
        see_pass = findViewById(R.id.pass_see);
        iv_pic_code = findViewById(R.id.iv_pic_login_code);
        btn_phone_clear = findViewById(R.id.ib_phone_clear);
        btn_code_clear = findViewById(R.id.ib_sms_clear);
        btn_user_clear = findViewById(R.id.ib_user_clear);
        btn_pass_clear = findViewById(R.id.ib_pass_clear);
        btn_pic_clear = findViewById(R.id.ib_pic_clear);
        qt_sms_privacy = findViewById(R.id.tv_sms_privacy_txt);
        tv_send_code.setEnabled(true);
    }

    /**
     * Picks the agreement checkbox that belongs to the visible panel: sCheck for SMS mode, pCheck
     * for password mode. If it is ticked, WeChat login starts straight away; otherwise the privacy
     * dialog opens, and its OK button also starts the WeChat login.
     */
    private void checkState() {
        if (phone) {
            if (sCheck) {
                startWXLogin();
            } else {
                privacyTipsDialog();
            }
        } else {
            if (pCheck) {
                startWXLogin();
            } else {
                privacyTipsDialog();
            }
        }
    }

    /**
     * Saves the type "Login" in shared data before sending the WeChat auth request. The activity
     * then finishes immediately, so nothing in this class receives the authorization result.
     */
    private void startWXLogin() {
        SPData.saveWxType(getApplicationContext(), "Login");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
        finish();
    }

    /**
     * Attaches all listeners, then turns the agreement sentence under the SMS panel into a string
     * with two tappable links. Each link opens WebviewActivity with its document URL. Colours are
     * resolved once and shared by every span.
     */
    private void initData() {
        setListener();
        qt_sms_privacy.setMovementMethodDefault();
        qt_sms_privacy.setNeedForceEventToParent(true);
        int underlineColor = ContextCompat.getColor(getApplicationContext(), R.color.main_blue);
        int touchLighterColor = ContextCompat.getColor(getApplicationContext(), R.color.main_blue);
        int touchBackgroundColor = QMUIResHelper.getAttrColor(getApplicationContext(), R.attr.qmui_config_color_gray_8);
        int normalBackgroundColor = QMUIResHelper.getAttrColor(getApplicationContext(), R.attr.qmui_config_color_gray_6);
        // Worked example: the text before the first bracket is 7 characters long, so the agreement
        // link covers [7,17) (10 characters) and the privacy link covers [17,23) (6 characters),
        // ending at the string's length of 23.
        String str = "我已阅读并同意《优选返利注册协议》《隐私政策》";
        int pos = 0;
        SpannableString ss = new SpannableString(str);
        // indexOf searches from pos and returns -1 once no further match exists, which ends the
        // loop. Each match gets its own span, so a title that appeared twice would be linked
        // twice.
        while (true) {
            pos = str.indexOf("《优选返利注册协议》", pos);
            if (pos > -1) {
                int end = pos + "《优选返利注册协议》".length();
                QMUITouchableSpan span = new QMUITouchableSpan(underlineColor, touchLighterColor, touchBackgroundColor,
                        normalBackgroundColor) {
                    @Override
                    public void onSpanClick(View widget) {
                        Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                        intent.putExtra("url", "https://m.shop.example/file?name=UserAgreement");
                        intent.putExtra("name", "用户协议");
                        startActivity(intent);
                    }
                };
                ss.setSpan(span, pos, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Moving pos past the match keeps indexOf from finding the same occurrence again,
                // which would otherwise loop forever.
                pos = end;
            } else {
                break;
            }
        }
        // pos is reset so the second title is searched for from the start of the text, independent
        // of where the first search stopped.
        pos = 0;
        while (true) {
            pos = str.indexOf("《隐私政策》", pos);
            if (pos > -1) {
                int end = pos + "《隐私政策》".length();
                // The privacy-policy span passes no "name" extra, unlike the agreement span above.
                QMUITouchableSpan span = new QMUITouchableSpan(underlineColor, touchLighterColor, touchBackgroundColor,
                        normalBackgroundColor) {
                    @Override
                    public void onSpanClick(View widget) {
                        Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                        intent.putExtra("url", "https://m.shop.example/file?name=PrivacyPolicy");
                        startActivity(intent);
                    }
                };
                ss.setSpan(span, pos, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                pos = end;
            } else {
                break;
            }
        }
        qt_sms_privacy.setText(ss);
    }

    /**
     * Wires the back and help rows, the WeChat row, the clear buttons, text watchers, focus
     * underlines, the picture-code refresh, the checkbox state, and the four document links. Seven
     * views share loginClickListener, which branches on the view id.
     */
    private void setListener() {
        ll_login_back.setOnClickListener(v -> goBack());
        ll_login_help.setOnClickListener(v -> {
            Intent intent2 = new Intent(getBaseContext(), WebviewActivity.class);
            intent2.putExtra("url", "https://m.shop.example/login/help");
            startActivity(intent2);
        });
        tv_send_code.setOnClickListener(loginClickListener);
        login_btn_user.setOnClickListener(loginClickListener);
        login_btn_phone.setOnClickListener(loginClickListener);
        tv_login_change.setOnClickListener(loginClickListener);
        tv_register.setOnClickListener(loginClickListener);
        tv_find_pass.setOnClickListener(loginClickListener);
        see_pass.setOnClickListener(loginClickListener);
        ll_SF_login.setOnClickListener(v -> {
            checkState();
        });

        // Each clear button empties its field. The field's TextWatcher, where one exists, then
        // sees length 0 and hides the button again.
        btn_phone_clear.setOnClickListener(v -> et_phone.setText(""));
        btn_code_clear.setOnClickListener(v -> et_code.setText(""));
        btn_user_clear.setOnClickListener(v -> et_userName.setText(""));
        btn_pass_clear.setOnClickListener(v -> et_pass.setText(""));
        btn_pic_clear.setOnClickListener(v -> et_pic.setText(""));
        // Shows the clear button only while the field is non-empty, re-checked on every edit. Only
        // the phone, code, user-name and password fields have such watchers; the picture-code
        // field has none.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    btn_phone_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_phone_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    btn_code_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_code_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    btn_user_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_user_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    btn_pass_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_pass_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A focused field's underline turns blue and an unfocused one turns light grey. This is
        // repeated for each of the five inputs with the same two colours.
        et_phone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tv_phone_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
            } else {
                tv_phone_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
            }
        });
        et_code.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tv_code_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
            } else {
                tv_code_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
            }
        });
        et_userName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tv_user_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
            } else {
                tv_user_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
            }
        });
        et_pass.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tv_pass_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
            } else {
                tv_pass_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
            }
        });
        et_pic.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tv_pic_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
            } else {
                tv_pic_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
            }
        });
        // Tapping the picture requests a fresh image. The response also replaces codeKey, so the
        // key always belongs to the last picture loaded.
        iv_pic_code.setOnClickListener(v -> getPicCode());
        // The flags change only through these listeners. privacyTipsDialog()'s OK button does not
        // set them.
        cb_pass.setOnCheckedChangeListener((buttonView, isChecked) -> {
            pCheck = isChecked;
        });
        cb_sms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sCheck = isChecked;
        });
        tv_pass_privacy.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("url", "https://m.shop.example/file?name=PrivacyPolicy");
            intent.putExtra("name", "隐私政策");
            startActivity(intent);
        });
        tv_pass_proto.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("url", "https://m.shop.example/file?name=UserAgreement");
            intent.putExtra("name", "注册协议");
            startActivity(intent);
        });
        tv_sms_privacy.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("url", "https://m.shop.example/file?name=PrivacyPolicy");
            intent.putExtra("name", "隐私政策");
            startActivity(intent);
        });
        tv_sms_proto.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("url", "https://m.shop.example/file?name=UserAgreement");
            intent.putExtra("name", "注册协议");
            startActivity(intent);
        });
    }

    /**
     * Dispatches by view id. Each case validates input locally and shows a toast on the first
     * failing check, so at most one request is started per tap.
     */
    private final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login_phone:
                    // peekDecorView may return null if the window has no decor yet, so the
                    // keyboard is hidden only when a view exists to supply a window token.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    String phoneNum = et_phone.getText().toString().trim();
                    // Kept in a field because smsLogin() sends this same code after the verify
                    // call returns.
                    smsCode = et_code.getText().toString().trim();
                    // Checks run in order: empty phone, then the mobile-number format, then a
                    // non-empty SMS code. The agreement box is checked only once both fields are
                    // valid.
                    if ("".equals(phoneNum)) {
                        Toast.makeText(getApplicationContext(), "请先输入手机号", Toast.LENGTH_SHORT).show();
                    } else if (!HttpUtil.isMobileNUM(phoneNum)) {
                        Toast.makeText(getApplicationContext(), "请输入11位有效手机号", Toast.LENGTH_SHORT).show();
                    } else if (smsCode != null && smsCode.length() > 0) {
                        if (!sCheck) {
                            Toast.makeText(getApplicationContext(), "请阅读并勾选同意服务协议", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The first of two steps. The server verifies phone plus code here, and
                        // only on success does smsLogin() send the same code to fastLogin.
                        OkGo.<String>get("https://m.shop.example/api/user/SMSVerify").params("SMSCode", smsCode)
                                .params("phone", phoneNum).headers("User-Agent", " ShopAppAndroid").execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Log.e("SMS_VERIFY", response.body());
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    String code = jsonObject.getString("code");
                                    String message = jsonObject.getString("message");
                                    String data = jsonObject.getString("data");
                                    // Both conditions must hold: code "200" means the request
                                    // succeeded and data "1" means the code matched. Any other
                                    // combination only shows the server's message.
                                    if (code.equals("200")) {
                                        if (data.equals("1")) {
                                            smsLogin();
                                        } else {
                                            ToastUtil.showShort(getApplicationContext(), message);
                                        }
                                    } else {
                                        ToastUtil.showShort(getApplicationContext(), message);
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
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Account login: the user name must be either an email address or a mobile number,
                // and the password must be non-empty after trimming. The agreement box is checked
                // last, just before checkLogin() sends the request.
                case R.id.btn_login_user:
                    String userName = et_userName.getText().toString().trim();
                    String userPass = et_pass.getText().toString().trim();
                    if ("".equals(userName)) {
                        Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
                    } else if (!Util.isEmail(userName) && !HttpUtil.isMobileNUM(userName)) {
                        Toast.makeText(getApplicationContext(), "用户名格式不正确!", Toast.LENGTH_SHORT).show();
                    } else if (userPass.equals("")) {
                        Toast.makeText(getApplicationContext(), "请先输入密码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!pCheck) {
                            Toast.makeText(getApplicationContext(), "请阅读并勾选同意服务协议", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checkLogin(userName, userPass);
                    }
                    break;
                // Flips between the plain-text and masked transformation. The icon's selected
                // state mirrors see, so the icon and the field stay in sync.
                case R.id.pass_see:
                    if (!see) {
                        see_pass.setSelected(true);
                        see = true;
                        et_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        see_pass.setSelected(false);
                        see = false;
                        et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
                // Passes whatever is in the user-name field, possibly empty, with type "find". The
                // screen opens only when a network connection is reported.
                case R.id.tv_find_pass:
                    // 找回密码
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        String username = et_userName.getText().toString().trim();
                        Intent intent01 = new Intent();
                        intent01.setClass(getApplicationContext(), ReandPassActivity.class);
                        intent01.putExtra("userName", username);
                        intent01.putExtra("type","find");
                        startActivity(intent01);
                    } else {
                        ToastUtil.showShort(getApplicationContext(), R.string.httperror);
                    }
                    break;
                // Toggles the two panels and their titles. phone is updated first because
                // checkState() and the WeChat row rely on it to pick the checkbox.
                case R.id.tv_login_type:
                    if (phone) {
                        phone = false;
                        ll_phone_login.setVisibility(View.GONE);
                        ll_user_login.setVisibility(View.VISIBLE);
                        tv_login_title.setText("账号密码登录");
                        // A transparent colour hides the tips text in password mode but keeps its
                        // layout space.
                        tv_login_tips.setTextColor(Color.TRANSPARENT);
                        tv_login_change.setText("手机快捷登录");
                    } else {
                        phone = true;
                        ll_phone_login.setVisibility(View.VISIBLE);
                        ll_user_login.setVisibility(View.GONE);
                        tv_login_title.setText("手机快捷登录");
                        tv_login_tips.setTextColor(Color.parseColor("#FF666666"));
                        tv_login_change.setText("账号密码登录");
                        // A new picture code is loaded on every return to SMS mode, which also
                        // replaces codeKey.
                        getPicCode();
                    }
                    break;
                // Opens the same activity as password recovery, but with an empty user name and
                // type "register".
                case R.id.tv_register:
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        Intent intent02 = new Intent();
                        intent02.setClass(getApplicationContext(), ReandPassActivity.class);
                        intent02.putExtra("userName", "");
                        intent02.putExtra("type","register");
                        startActivity(intent02);
                    } else {
                        ToastUtil.showShort(getApplicationContext(), R.string.httperror);
                    }
                    break;
                // The button is disabled at once to block repeat taps while checks run. Each local
                // validation failure re-enables it, and a sent request keeps it disabled until the
                // countdown or a failure path resets it.
                case R.id.tv_sms_code_send:
                    tv_send_code.setEnabled(false);
                    String sms_phone = et_phone.getText().toString().trim();
                    String picCode = et_pic.getText().toString().trim();
                    if ("".equals(sms_phone)) {
                        Toast.makeText(getApplicationContext(), "请先输入手机号", Toast.LENGTH_SHORT).show();
                        tv_send_code.setEnabled(true);
                    } else if (!HttpUtil.isMobileNUM(sms_phone)) {
                        Toast.makeText(getApplicationContext(), "请输入11位有效手机号", Toast.LENGTH_SHORT).show();
                        tv_send_code.setEnabled(true);
                    } else if (TextUtils.isEmpty(picCode)) {
                        Toast.makeText(getApplicationContext(), "请输入图片中的字母或数字", Toast.LENGTH_SHORT).show();
                        tv_send_code.setEnabled(true);
                    } else {
                        LogUtils.e("_Phone" + sms_phone);
                        // The picture code the user typed and codeKey travel together, so the
                        // server can match the answer to the image it issued. The User-Agent is
                        // the WebView default with the app suffix appended.
                        OkGo.<String>get("https://m.shop.example/api/user/sendSMS").params("tel", sms_phone)
                                .params("templateid", "78").params("piccode", picCode).params("codekey", codeKey).headers("User-Agent", WebSettings.getDefaultUserAgent(
                                getApplicationContext()) + " ShopAppAndroid").execute(
                                new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        Log.e("SEND_SMS", response.body());
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body());
                                            // This endpoint reports success as "1", not the "200"
                                            // the other endpoints use.
                                            String code = jsonObject.getString("code");
                                            String message = jsonObject.getString("message");
                                            String data = jsonObject.getString("data");
                                            // On "1", the countdown starts at 60 by posting
                                            // message 100 with that count as its object, and a
                                            // success toast is shown.
                                            if (code.equals("1")) {
                                                if (pd != null) {
                                                    pd.dismiss();
                                                }
                                                mHandler.sendMessage(mHandler.obtainMessage(100, 60));
                                                ToastUtil.showShort(getApplicationContext(), getApplicationContext().getResources().getString(R.string.register_message_sendsuccess));
                                            } else {
                                                // For "-10" no toast is shown; the picture is
                                                // reloaded and the button re-enabled. Every other
                                                // failure code also shows the server message first.
                                                if (code.equals("-10")) {
                                                    getPicCode();
                                                    enableCode();
                                                } else {
                                                    ToastUtil.showShort(getApplicationContext(), message);
                                                    enableCode();
                                                    getPicCode();
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A parse failure resets the button and the picture in
                                            // the same way as a server-side failure.
                                            e.printStackTrace();
                                            enableCode();
                                            getPicCode();
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        if (pd != null) {
                                            pd.dismiss();
                                        }
                                        ToastUtil.showShort(getApplicationContext(), "验证码发送失败!");
                                        enableCode();
                                        getPicCode();
                                    }
                                });
                    }
                    break;
            }
        }
    };

    /**
     * Countdown driver for message 100: each message shows the remaining seconds, then schedules
     * the next value one second later. Trace: obj 60 shows 60, then 59 after 1000 ms, and so on
     * down to 1. The message with 0 restores the idle label and colour and re-enables the button,
     * about 60 seconds after the start.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                // obj must be an Integer, since it is cast directly. Every message 100 is posted
                // with an int that is auto-boxed.
                int count = (int) msg.obj;
                if (count > 0) {
                    tv_send_code.setText(String.format("重新发送(%s秒)", count));
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(100, count - 1), 1000);
                    tv_send_code.setTextColor(Color.parseColor("#FF999999"));
                } else {
                    tv_send_code.setEnabled(true);
                    tv_send_code.setText("获取验证码");
                    tv_send_code.setTextColor(Color.parseColor("#FF2E8CEA"));
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here since it is not overridden.
            return false;
        }
    });

    /**
     * Loads a picture code. The response's data field is itself a JSON string holding "img"
     * (Base64 image bytes) and "key". The image is decoded into the ImageView, and the key is kept
     * in codeKey for the next SMS request.
     */
    private void getPicCode() {
        OkGo.<String>get("https://m.shop.example/api//getAuthCodeAdroid").headers("User-Agent", "ShopAppAndroid").execute(
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        Log.e("PIC_CODE", response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            // Only code "200" carries an image. Any other code shows the server
                            // message and leaves the old picture and codeKey in place.
                            if (code.equals("200")) {
                                JSONObject jsonObject1 = new JSONObject(data);
                                String img = jsonObject1.getString("img");
                                codeKey = jsonObject1.getString("key");
                                byte[] bitmapByte = Base64.decode(img, Base64.DEFAULT);
                                // decodeByteArray returns null for bytes that are not a decodable
                                // image, and setImageBitmap(null) then clears the picture.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                                iv_pic_code.setImageBitmap(bitmap);
                            } else {
                                ToastUtil.showShort(getApplicationContext(), message);
                            }
                        } catch (Exception e) {
                            // A parse or decode failure re-enables the send button but leaves the
                            // current picture in place.
                            e.printStackTrace();
                            enableCode();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
    }

    /**
     * Second SMS step, called only after SMSVerify accepted the code. It posts the phone, the same
     * smsCode, a device UUID and the model name. On success it saves the session, then hands off
     * to getCouponByUsername() for routing.
     */
    private void smsLogin() {
        // Spaces in the model name become underscores, so "Pixel 4" is sent as "Pixel_4".
        String phoneName = Build.MODEL.replace(" ", "_");
        OkGo.<String>post("https://m.shop.example/api/user/fastLogin").params("userName", et_phone.getText().toString().trim()).params("SMSCode", smsCode)
                .params("uuid", Util.getUUID(this)).params("device", phoneName).headers("User-Agent", " ShopAppAndroid")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            if (code.equals("200")) {
                                // From OkGo's cookie store, only cookies whose text starts with
                                // "token" and whose domain contains the site host are kept. They
                                // are appended in store order and saved as one header string.
                                List<Cookie> cookies = OkGo.getInstance().getCookieJar().getCookieStore().getAllCookie();
                                StringBuilder header = new StringBuilder();
                                for (Cookie cookie : cookies) {
                                    if (cookie.toString().startsWith("token") && cookie.domain().contains("m.shop.example")) {
                                        header.append(cookie.toString());
                                    }
                                }
                                SPData.saveCookie(getApplicationContext(), header.toString());
                                // The data field is parsed into FastLoginBean. The user id is
                                // stored under two keys (SPUtils "usercode" and SPData), and the
                                // token is saved separately.
                                FastLoginBean loginBean = JSON.parseObject(data, FastLoginBean.class);
                                String usercode = loginBean.getUserId();
                                SPUtils.saveData("usercode", usercode);
                                SPData.saveUserID(getApplicationContext(), usercode);
                                SPData.saveToken(getApplicationContext(), loginBean.getToken());
                                Log.e("loginid", loginBean.getUserId());
                                // Stores the MD5 of the phone number under "umeng_alisa". The
                                // account login path does the same with the user name.
                                SPUtils.saveData("umeng_alisa", MD5Util.MD5(et_phone.getText().toString().trim()));
                                enableCode();
                                // Called last, after everything is saved, because it may finish
                                // this activity.
                                getCouponByUsername();
                                ToastUtil.showShort(getApplicationContext(), "登录成功！");
                            } else {
                                ToastUtil.showShort(getApplicationContext(), message);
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

    /**
     * Cancels and drops any previous dialog first, so pd only ever refers to the dialog currently
     * showing. The cancel argument is not read.
     */
    public void showProgress(int id, boolean cancel) {
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        pd = new ViewProgressDialog(getApplicationContext(), getResources().getString(id));
        pd.show();
    }

    /**
     * Account login. It posts the user name, password, device UUID and model name. On code "200"
     * with non-null data, it saves the token cookie, user id, token and credentials, then routes
     * through getCouponByUsername().
     */
    private void checkLogin(String userName, String userPass) {
        String phoneName = Build.MODEL.replace(" ", "_");
        OkGo.<String>post("https://m.shop.example/api/user/login").params("userName", userName).params("passWord", userPass)
                .params("uuid", Util.getUUID(this)).params("device", phoneName).headers("User-Agent", " ShopAppAndroid")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            String data = jsonObject.getString("data");
                            if (code.equals("200")) {
                                // A "200" response whose data is JSON null counts as failure and
                                // shows a generic failure toast instead of saving anything.
                                if (!jsonObject.isNull("data")) {
                                    List<Cookie> cookies = OkGo.getInstance().getCookieJar().getCookieStore().getAllCookie();
                                    StringBuilder header = new StringBuilder();
                                    for (Cookie cookie : cookies) {
                                        if (cookie.toString().startsWith("token") && cookie.domain().contains("m.shop.example")) {
                                            header.append(cookie.toString());
                                        }
                                    }
                                    SPData.saveCookie(getApplicationContext(), header.toString());
                                    LoginBean loginBean = JSON.parseObject(data, LoginBean.class);
                                    String usercode = loginBean.getUserId();
                                    SPUtils.saveData("usercode", usercode);
                                    SPData.saveUserID(getApplicationContext(), usercode);
                                    SPData.saveToken(getApplicationContext(), loginBean.getToken());
                                    // The user name and password typed here are saved through
                                    // SPUtils under "username" and "password".
                                    SPUtils.saveData("username", userName);
                                    SPUtils.saveData("password", userPass);
                                    Log.e("loginid", loginBean.getUserId());
                                    SPUtils.saveData("umeng_alisa", MD5Util.MD5(userName));
                                    getCouponByUsername();
                                    ToastUtil.showShort(getApplicationContext(), "登录成功！");
                                } else {
                                    ToastUtil.showShort(getApplicationContext(), "登录失败");
                                }
                            } else {
                                ToastUtil.showShort(getApplicationContext(), message);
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

    /**
     * Marks the user as logged in, then routes on flag. Some cases return a result code and
     * finish, and others start a follow-up screen. Any flag not listed, including the default 0,
     * only saves the login state and leaves this screen open.
     */
    private void getCouponByUsername() {
        SPUtils.saveData("islogin", true);
        Intent intent = new Intent();
        switch (flag) {
            case 1:
                // Result code 123 for flag 1, RESULT_OK for flags 7 and 21, and 1 for flag 28. The
                // caller tells the outcomes apart by these values.
                setResult(123);
                finish();
                break;
            case 7:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // Flag 10 starts the store page with the saved url but does not finish, so this screen
            // stays below it on the back stack.
            case 10:
                Intent intent1 = new Intent(this, StoresWebviewActivity.class);
                intent1.putExtra("name", "淘宝");
                intent1.putExtra("url", url);
                startActivity(intent1);
                break;
            case 16:
                intent.setClass(this, ResetPwdActivity.class);
                startActivity(intent);
                finish();
                break;
            case 17:
                intent.setClass(this, FeedBackActivity.class);
                startActivity(intent);
                finish();
                break;
            case 20:
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                finish();
                break;
            case 21:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // Flags 22 and 23 re-read url and name from the launch intent instead of using the
            // fields copied in onCreate; the values are the same.
            case 22:
            case 23:
                Intent intent2 = new Intent(this, WebviewActivity.class);
                intent2.putExtra("url", getIntent().getStringExtra("url"));
                intent2.putExtra("name", getIntent().getStringExtra("name"));
                startActivity(intent2);
                finish();
                break;
            // Reuses the launching intent itself. It copies the "logo" extra into "mlistlogo" and
            // retargets the intent at StoresWebviewActivity, so every other extra it carried is
            // forwarded too.
            case 26:
                Intent intent4 = getIntent();
                intent4.putExtra("url", intent4.getStringExtra("url"));
                intent4.putExtra("name", intent4.getStringExtra("name"));
                intent4.putExtra("webId", intent4.getStringExtra("webId"));
                intent4.putExtra("mlistlogo", intent4.getStringExtra("logo"));
                intent4.putExtra("rebateDescribe", intent4.getStringExtra("rebateDescribe"));
                intent4.setClass(this, StoresWebviewActivity.class);
                startActivity(intent4);
                finish();
                break;
            case 27:
                startActivity(new Intent(this, UserInfoActivity.class));
                finish();
                break;
            case 28:
                setResult(1);
                finish();
                break;
            // Flags 30 and 31 open the saved url with no title, and 29 does the same using the url
            // from the intent.
            case 31:
            case 30:
                Intent intent3 = new Intent(this, WebviewActivity.class);
                intent3.putExtra("url", url);
                startActivity(intent3);
                finish();
                break;
            case 29:
                Intent intent5 = new Intent(this, WebviewActivity.class);
                intent5.putExtra("url", getIntent().getStringExtra("url"));
                startActivity(intent5);
                finish();
                break;
        }
    }

    /**
     * Restores the send button's idle state: enabled, default label, blue text. It does not cancel
     * a countdown already posted to mHandler.
     */
    private void enableCode() {
        tv_send_code.setEnabled(true);
        tv_send_code.setText("获取验证码");
        tv_send_code.setTextColor(Color.parseColor("#FF2E8CEA"));
    }

    /**
     * Only flags 23 and 30 open MainActivity, and flag 31 reopens the saved url in
     * WebviewActivity. Every flag, listed or not, then finishes this screen.
     */
    private void goBack() {
        switch (flag) {
            case 30:
            case 23:
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                break;
            case 31:
                Intent intent3 = new Intent(this, WebviewActivity.class);
                intent3.putExtra("url", url);
                startActivity(intent3);
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through goBack() and never closes the activity directly; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The send button is re-enabled when the activity comes back to the foreground, unless the
        // resend countdown is still running.
        if (!mHandler.hasMessages(100)) {
            enableCode();
        }
    }

    /**
     * Removes every pending countdown message, so no delayed tick reaches tv_send_code after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shown when the agreement box for the current panel is unticked before WeChat login. Tapping
     * outside does not close it. Every occurrence of the privacy-policy title in the resource text
     * becomes a link, using the same indexOf loop as initData().
     */
    private void privacyTipsDialog() {
        Dialog dialog = new Dialog(LoginActivity.this, R.style.Translucent_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_privacy_tips1);
        TextView tvCanceled = dialog.findViewById(R.id.privacy_cancel);
        TextView tvOK = dialog.findViewById(R.id.privacy_ok);
        QMUISpanTouchFixTextView privacyTips = dialog.findViewById(R.id.privacy_tips);
        privacyTips.setMovementMethodDefault();
        privacyTips.setNeedForceEventToParent(true);
        String tips = getString(R.string.privacy_tips1);
        // An empty resource string skips the link setup, and the dialog then shows the layout's
        // own text.
        if (tips.length() > 0) {
            int underlineColor = ContextCompat.getColor(this, R.color.main_blue);
            int touchLighterColor = ContextCompat.getColor(this, R.color.main_blue);
            int touchBackgroundColor = QMUIResHelper.getAttrColor(this, R.attr.qmui_config_color_gray_8);
            int normalBackgroundColor = QMUIResHelper.getAttrColor(this, R.attr.qmui_config_color_gray_6);
            SpannableString ss = new SpannableString(tips);
            int pos = 0;
            while (true) {
                pos = tips.indexOf("《隐私政策》", pos);
                if (pos > -1) {
                    int end = pos + "《隐私政策》".length();
                    QMUITouchableSpan span = new QMUITouchableSpan(underlineColor, touchLighterColor, touchBackgroundColor,
                            normalBackgroundColor) {
                        @Override
                        public void onSpanClick(View widget) {
                            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                            intent.putExtra("url", "https://m.shop.example/file?name=PrivacyPolicy");
                            startActivity(intent);
                        }
                    };
                    ss.setSpan(span, pos, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    pos = end;
                } else {
                    break;
                }
            }
            privacyTips.setText(ss);
        }
        tvCanceled.setOnClickListener(v -> dialog.dismiss());
        // OK counts as consent for this one login: it starts WeChat auth, which finishes the
        // activity, without ticking either checkbox.
        tvOK.setOnClickListener(v -> {
            startWXLogin();
            dialog.dismiss();
        });
        dialog.show();
    }
}
