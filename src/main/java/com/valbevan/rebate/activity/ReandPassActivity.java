/*
 * Drives one screen that either registers a new account or resets a password by phone number,
 * picked by the "type" extra ("register" or "find"). On start it loads a picture captcha and keeps
 * its key in codeKey. Asking for an SMS code sends the phone number, the typed captcha and that
 * key, and on success starts a 60-second countdown through mHandler. Submitting checks the fields
 * locally, then checkSMSCode asks the server to verify the code and only then calls register() or
 * findpass(). A successful registration goes on into login(), which saves cookie, user id and
 * token and opens MainActivity.
 */
package com.valbevan.rebate.activity;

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
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.valbevan.rebate.R;
import com.valbevan.rebate.activity.webview.WebviewActivity;
import com.valbevan.rebate.base.SPData;
import com.valbevan.rebate.helper.SPUtils;
import com.valbevan.rebate.javabean.user.LoginBean;
import com.valbevan.rebate.utils.HttpUtil;
import com.valbevan.rebate.utils.MD5Util;
import com.valbevan.rebate.utils.ToastUtil;
import com.valbevan.rebate.utils.Util;
import com.valbevan.rebate.view.ViewProgressDialog;

import java.util.List;

import okhttp3.Cookie;

import org.json.JSONObject;

public class ReandPassActivity extends AppCompatActivity {

	private Button btn_submit;// 提交
	private LinearLayout ll_rf_back, ll_rf_help;
	private TextView tv_rf_title, tv_rf_sms_code, tv_rf_phone_line,
			tv_rf_code_line, tv_rf_pass_line, tv_rf_pic_line;
	private ImageButton btn_rf_phone_clear, btn_rf_code_clear, btn_rf_pass_clear, btn_rf_pic_clear;// 清除
	private ImageView iv_pass_see, iv_pic_code;// 显示密码，图片验证码
	private EditText et_rf_phone, et_rf_sms_code, et_rf_pass, et_rf_pic;// 手机号，验证码，密码，图片验证码
	private ViewProgressDialog pd;// 加载对话框
	private CheckBox cb_re;
	/**
	 * Filled from the "userName" extra. In find mode it pre-fills the phone field, and login()
	 * stores an MD5 hash of this value, not of the typed phone number.
	 */
	private String userName = "";
	/**
	 * Must be supplied as an extra, because initView and the listeners call type.equals directly.
	 * Only "register" and "find" have branches; any other value leaves the title, labels and
	 * submit action unset.
	 */
	private String type = "";
	private boolean isMobile = true;
	/**
	 * Tracks whether the password is shown in plain text; flipped by the eye icon.
	 */
	private boolean see = false;
	/**
	 * Mirrors the agreement checkbox. Only the register branch of submit reads it.
	 */
	private boolean rCheck = false;

	private QMUISpanTouchFixTextView qt_re_privacy;
	private TextView tv_regist_info,tv_re_privacy;
	private LinearLayout ll_re_sign_protocal;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_and_pass);
		// On KitKat and later the status bar is made translucent so the layout can draw under it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// On Marshmallow and later this asks for dark status bar icons and lets content extend
		// under the status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		}
		// The extras are read before initView and setListener, because both branch on type.
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		type = intent.getStringExtra("type");
		initView();
		setListener();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		ll_rf_back = findViewById(R.id.ll_rf_back);// 返回
		ll_rf_help = findViewById(R.id.ll_rf_help);// 帮助
		ll_re_sign_protocal=findViewById(R.id.ll_re_sign_protocal);
		tv_rf_title = findViewById(R.id.tv_rf_title);// 标题
		tv_rf_sms_code = findViewById(R.id.tv_rf_sms_code);// 获取验证码
		tv_rf_phone_line = findViewById(R.id.tv_rf_phone_line);// 手机线
		tv_rf_code_line = findViewById(R.id.tv_rf_code_line);// 验证码线
		tv_rf_pass_line = findViewById(R.id.tv_rf_pass_line);// 密码线
		tv_rf_pic_line = findViewById(R.id.tv_pic_pass_line);// 图片线
		tv_regist_info=findViewById(R.id.tv_regist_info);
		tv_re_privacy=findViewById(R.id.tv_re_privacy);
		et_rf_phone = findViewById(R.id.et_rf_phone_num);// 手机号
		et_rf_sms_code = findViewById(R.id.et_rf_sms_code);// 验证码
		et_rf_pass = findViewById(R.id.et_rf_pass);// 密码
		et_rf_pic = findViewById(R.id.et_pic_pass_code);
		btn_submit = findViewById(R.id.btn_rf_submit);// 提交
		iv_pass_see = findViewById(R.id.find_pass_see);// 密码显示
		iv_pic_code = findViewById(R.id.iv_pic_pass_code);
		btn_rf_phone_clear = findViewById(R.id.ib_rf_user_clear);// 手机清除
		btn_rf_code_clear = findViewById(R.id.ib_rf_code_clear);// 验证码清除
		btn_rf_pass_clear = findViewById(R.id.ib_rf_pass_clear);// 密码清除
		btn_rf_pic_clear = findViewById(R.id.ib_pic_pass_clear);
		cb_re = findViewById(R.id.cb_re);
		qt_re_privacy=findViewById(R.id.tv_re_privacy_txt);

		// Starts loading the captcha at once. The request is asynchronous, so codeKey stays unset
		// until it succeeds.
		getPicCode();
		et_rf_sms_code.setEnabled(true);
		// Register mode shows the help link and the agreement row. Find mode hides help with GONE
		// but makes the agreement row INVISIBLE, so it still takes its space.
		if (type.equals("register")) {
			tv_rf_title.setText("欢迎注册示例返利");
			tv_rf_sms_code.setText("免费获取");
			btn_submit.setText("立即注册");
			ll_rf_help.setVisibility(View.VISIBLE);
			ll_re_sign_protocal.setVisibility(View.VISIBLE);
		} else if (type.equals("find")) {
			tv_rf_title.setText("找回密码");
			tv_rf_sms_code.setText("获取验证码");
			btn_submit.setText("确定");
			ll_rf_help.setVisibility(View.GONE);
			ll_re_sign_protocal.setVisibility(View.INVISIBLE);

			if (!TextUtils.isEmpty(userName))
				et_rf_phone.setText(userName);
		}
		// The default movement method lets the touchable spans receive clicks, and forcing events
		// to the parent keeps taps on plain text reaching the row.
		qt_re_privacy.setMovementMethodDefault();
		qt_re_privacy
				.setNeedForceEventToParent(true);// fix事件冲突
		String string = "我已阅读并同意《示例返利注册协议》《隐私政策》";
		int txt_color = ContextCompat.getColor(getApplicationContext(),
				R.color.main_blue);
		int link_txt_color = ContextCompat.getColor(getApplicationContext(),
				R.color.main_blue);
		int bg_color_down = QMUIResHelper.getAttrColor(getApplicationContext(),
				R.attr.qmui_config_color_gray_8);
		int bg_color_up = QMUIResHelper.getAttrColor(getApplicationContext(),
				R.attr.qmui_config_color_gray_6);
		// Each occurrence of a title in the sentence gets its own clickable span. Both links use
		// the same colors, so only their positions tell them apart.
		SpannableString spannableString = new SpannableString(string);
		// 可以同时存在多个 QMUITouchableSpan，彼此之间可以通过颜色、背景色区分是否是同一个，避免 span 连在一起时出现误判
		int indexAppLink = 0;
		// Each search resumes at the end of the last match and stops once indexOf returns -1. Here
		// the agreement title starts at 7 and is 10 characters long, so one span covers 7 to 17,
		// and the next search from 17 finds nothing.
		while (indexAppLink > -1
				&& indexAppLink < string.length()) {
			indexAppLink = string.indexOf("《示例返利注册协议》",
					indexAppLink);
			if (indexAppLink > -1) {
				int endIndex = indexAppLink + "《示例返利注册协议》".length();
				// With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of the link joins the
				// span, and text inserted at its end does not.
				spannableString.setSpan(new QMUITouchableSpan(txt_color,
						link_txt_color, bg_color_down,
						bg_color_up) {

					@Override
					public void onSpanClick(View widget) {
						Intent intent=new Intent(ReandPassActivity.this,WebviewActivity.class);
						intent.putExtra("url","https://m.rebate.example/file?name=UserAgreement");
						intent.putExtra("name","用户协议");

						startActivity(intent);

					}
				}, indexAppLink, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				indexAppLink = endIndex;
			}
		}
		// The privacy title starts at 17 and is 6 characters long, so its span covers 17 to 23.
		// The new index, 23, equals the string length, so the loop condition ends the search.
		int indexPrivacy = 0;
		while (indexPrivacy > -1
				&& indexPrivacy < string.length()) {
			indexPrivacy = string.indexOf("《隐私政策》", indexPrivacy);
			if (indexPrivacy > -1) {
				int endIndex = indexPrivacy + "《隐私政策》".length();
				spannableString.setSpan(new QMUITouchableSpan(txt_color,
						link_txt_color, bg_color_down,
						bg_color_up) {

					@Override
					public void onSpanClick(View widget) {
						// Unlike the agreement link, this intent carries only the url extra, with
						// no page name.
						Intent intent=new Intent(ReandPassActivity.this,WebviewActivity.class);
						intent.putExtra("url","https://m.rebate.example/file?name=PrivacyPolicy");
						startActivity(intent);

					}
				}, indexPrivacy, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				indexPrivacy = endIndex;
			}
		}
		qt_re_privacy.setText(spannableString);


	}

	/**
	 * 数据监听
	 */
	private void setListener() {
		ll_rf_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ll_rf_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getBaseContext(), WebviewActivity.class);
				intent.putExtra("url", "https://m.rebate.example/login/help");
				startActivity(intent);
			}
		});
		// The SMS button checks in order: phone not empty, then a valid mobile number per
		// HttpUtil. Only then does it send, with template 82 in register mode and 81 in find mode.
		// Any other type sends nothing.
		tv_rf_sms_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if ("".equals(et_rf_phone.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请先输入手机号",
							Toast.LENGTH_SHORT).show();
					return;

				}
				else if(!HttpUtil.isMobileNUM(et_rf_phone.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "请输入11位有效手机号",
							Toast.LENGTH_SHORT).show();
				}else if (type.equals("register")){
					doSendMessage(82);
				}
				else if(type.equals("find")){
					doSendMessage(81);
				}

			}
		});
		// Both modes check phone, SMS code, password present, and a trimmed password of at least 6
		// characters, in that order. Only the first failure is shown. For example, "  abc12 "
		// trims to 5 characters and is rejected. Register mode also requires the agreement box,
		// and nothing goes to the server until every check passes.
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (type.equals("register")) {
					if ("".equals(et_rf_phone.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), "请先输入手机号",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(et_rf_sms_code.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), "请输入正确验证码",
								Toast.LENGTH_SHORT).show();
						return;
					} else if ("".equals(et_rf_pass.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), "请先输入密码",
								Toast.LENGTH_SHORT).show();
					} else if (!TextUtils.isEmpty(et_rf_pass.getText().toString()
							.trim())
							&& et_rf_pass.getText().toString().trim().length() < 6) {
						Toast.makeText(getApplicationContext(), "密码不能少于6个字",
								Toast.LENGTH_SHORT).show();
					} else {
						if (!rCheck) {
							Toast.makeText(getApplicationContext(), "请阅读并勾选同意服务协议",
									Toast.LENGTH_SHORT).show();
						} else
						checkSMSCode();
					}
				} else if (type.equals("find")) {
					if ("".equals(et_rf_phone.getText().toString().trim())) {
						Toast.makeText(ReandPassActivity.this, "请先输入手机号",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(et_rf_sms_code.getText().toString().trim())) {
						Toast.makeText(ReandPassActivity.this, "请输入正确验证码",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(et_rf_pass.getText().toString().trim())) {
						Toast.makeText(ReandPassActivity.this, "请先输入密码",
								Toast.LENGTH_SHORT).show();
					} else if (!TextUtils.isEmpty(et_rf_pass.getText().toString()
							.trim())
							&& et_rf_pass.getText().toString().trim().length() < 6) {
						Toast.makeText(ReandPassActivity.this, "密码不能少于6个字",
								Toast.LENGTH_SHORT).show();
					} else {
						checkSMSCode();
					}
				}

			}
		});
		// The selected state of the icon follows the see flag. The transformation method switches
		// the field between plain text and masked dots without changing its content.
		iv_pass_see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!see) {
					iv_pass_see.setSelected(true);
					see = true;
					et_rf_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					iv_pass_see.setSelected(false);
					see = false;
					et_rf_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		btn_rf_phone_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et_rf_phone.setText("");
			}
		});
		btn_rf_code_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et_rf_sms_code.setText("");
			}
		});
		btn_rf_pass_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et_rf_pass.setText("");
			}
		});
		btn_rf_pic_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et_rf_pic.setText("");
			}
		});


		// Each field's clear button is visible only while the field has text.
		et_rf_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					btn_rf_phone_clear.setVisibility(View.VISIBLE);
				} else {
					btn_rf_phone_clear.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		et_rf_sms_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					btn_rf_code_clear.setVisibility(View.VISIBLE);
				} else {
					btn_rf_code_clear.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_rf_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					btn_rf_pass_clear.setVisibility(View.VISIBLE);
				} else {
					btn_rf_pass_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_rf_pic.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					btn_rf_pic_clear.setVisibility(View.VISIBLE);
				} else {
					btn_rf_pic_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each field's underline turns blue while the field has focus and light grey when it loses
		// it.
		et_rf_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b)
					tv_rf_phone_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
				else
					tv_rf_phone_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
			}
		});
		et_rf_sms_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b)
					tv_rf_code_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
				else
					tv_rf_code_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
			}
		});
		et_rf_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b)
					tv_rf_pass_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
				else
					tv_rf_pass_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
			}
		});
		et_rf_pic.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b)
					tv_rf_pic_line.setBackgroundColor(Color.parseColor("#FF2E8CEA"));
				else
					tv_rf_pic_line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
			}
		});



		// Tapping the image loads a new captcha, and with it a new codeKey. The typed characters
		// must then match the newest image.
		iv_pic_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getPicCode();
			}
		});
		cb_re.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rCheck = true;
				} else {
					rCheck = false;
				}

			}
		});

		// Both text links open the same pages as the spans in the agreement sentence, with a page
		// name attached.
		tv_regist_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(ReandPassActivity.this,WebviewActivity.class);
				intent.putExtra("url","https://m.rebate.example/file?name=UserAgreement");
				intent.putExtra("name","注册协议");
				startActivity(intent);
			}
		});
		tv_re_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(ReandPassActivity.this,WebviewActivity.class);
				intent.putExtra("url","https://m.rebate.example/file?name=PrivacyPolicy");
				intent.putExtra("name","隐私政策");
				startActivity(intent);
			}
		});
	}
	/**
	 * Key of the captcha most recently loaded by getPicCode. It is sent with each SMS request so
	 * the server can match the typed characters to that image.
	 */
	String codeKey;

	/**
	 * Expects JSON holding code, message and data. On code "200", data is itself JSON with a
	 * Base64 image and its key. Any other code shows the server message. A missing field or bad
	 * JSON lands in the catch, which resets the SMS button.
	 */
	private void getPicCode() {
		OkGo.<String>get("https://m.rebate.example/api//getAuthCodeAdroid")
				.headers("User-Agent", "zm123AppAndroid")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						if (pd != null) {
							pd.dismiss();
						}
						Log.e("PIC_CODE", response.body());

						try {
							JSONObject object = new JSONObject(response.body());
							String _msg_code = object.getString("code");
							String _msg = object.getString("message");
							String _data = object.getString("data");

							if (_msg_code.equals("200")) {
								JSONObject _datajson=new JSONObject(_data);
								String img=_datajson.getString("img");
								codeKey=_datajson.getString("key");

								byte[] bitmapArray;
								// Base64.decode throws on malformed input, which the catch
								// handles. decodeByteArray returns null for bytes that are not an
								// image, and that leaves the ImageView blank.
								bitmapArray = Base64.decode(img, Base64.DEFAULT);
								Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
								iv_pic_code.setImageBitmap(bitmap);

							} else {
								ToastUtil.showShort(getApplicationContext(), _msg);
							}
						} catch (Exception e) {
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
	 * Step one of submit. Only code "200" together with data "1" continues, to register() or
	 * findpass() depending on type. Every other answer shows the server message. A parse failure
	 * is only printed.
	 */
	private void checkSMSCode() {
		// Verifies the SMS code for the trimmed phone number before any account change. register()
		// and findpass() later read the same fields again.
		OkGo.<String>get("https://m.rebate.example/api/user/SMSVerify")
				.params("SMSCode",et_rf_sms_code.getText().toString().trim())
				.params("phone",et_rf_phone.getText().toString().trim())
				.headers("User-Agent", " zm123AppAndroid")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						Log.e("SMS_VERIFY", response.body());

						try {
							JSONObject object = new JSONObject(response.body());
							String _msg_code = object.getString("code");
							String _msg = object.getString("message");
							String _data = object.getString("data");

							if (_msg_code.equals("200")) {
								if (_data.equals("1")) {
									if (type.equals("register")) {
										register();
									} else if (type.equals("find")) {
										findpass();
									}
								} else {
									ToastUtil.showShort(getApplicationContext(), _msg);
								}
							} else {
								ToastUtil.showShort(getApplicationContext(), _msg);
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
	 * 注册提交
	 */
	private void register() {
		// Spaces in the model name become underscores, so "Pixel 7" is sent as "Pixel_7".
		String phone_type = Build.MODEL;
		phone_type = phone_type.replace(" ", "_");
		// The User-Agent is the WebView default agent with the app's marker appended.
		OkGo.<String>post("https://m.rebate.example/api/user/registered")
				.params("tel", et_rf_phone.getText().toString().trim())
				.params("pwd", et_rf_pass.getText().toString().trim())
				.params("msg", et_rf_sms_code.getText().toString().trim())
				.params("uuid", Util.getUUID(this))
				.params("device", phone_type)
				.headers("User-Agent", WebSettings.getDefaultUserAgent
						(getApplicationContext()) + " " + "zm123AppAndroid")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						if (pd != null) {
							pd.dismiss();
						}
						Log.e("REGISTERED", response.body());

						try {
							JSONObject object = new JSONObject(response.body());
							String _msg_code = object.getString("code");
							String _msg = object.getString("message");
							String _data = object.getString("data");
							// Inside code "200", data picks the outcome: "1" shows success and
							// goes on to login() with the same phone and password, while "0", "2",
							// "-1" and "-3" each show their own message. Any other data value
							// shows nothing.
							if (_msg_code.equals("200")) {
								if (_data.equals("1")) {
									ToastUtil.showShort(getApplicationContext(), "注册成功");
									login();
								} else if (_data.equals("0")) {
									ToastUtil.showShort(getApplicationContext(), "注册失败");

								} else if (_data.equals("2")) {
									ToastUtil.showShort(getApplicationContext(), "该手机号已注册，请直接登录");
								} else if (_data.equals("-1")) {
									ToastUtil.showShort(getApplicationContext(), "验证已过期，请重新获取");
								} else if (_data.equals("-3")) {
									ToastUtil.showShort(getApplicationContext(), "请输入正确验证码");
								}
							} else {
								ToastUtil.showShort(getApplicationContext(), _msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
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
	 * Posts the phone, new password and SMS code. On code "200", data "1" shows the success string
	 * and closes the screen, and "0" to "-4" each show their own message. Any other data value, or
	 * a non-200 code, shows nothing.
	 */
	private void findpass() {
		OkGo.<String>post("https://m.rebate.example/api/user/reset")
				.params("tel", et_rf_phone.getText().toString().trim())
				.params("pwd", et_rf_pass.getText().toString().trim())
				.params("msg", et_rf_sms_code.getText().toString().trim())
				.headers("User-Agent", WebSettings.getDefaultUserAgent
						(getApplicationContext()) + " " + "zm123AppAndroid")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						if (pd != null) {
							pd.dismiss();
						}
						Log.e("FIND_PWD", response.body());

						try {
							JSONObject object = new JSONObject(response.body());
							String _msg_code = object.getString("code");
							String _msg = object.getString("message");
							String _data = object.getString("data");

							if (_msg_code.equals("200")) {
								if (_data.equals("1")) {
									ToastUtil.showShort(getApplicationContext(),
											getResources().getString
													(R.string.modify_success));
									finish();
								} else if (_data.equals("0")) {
									ToastUtil.showShort(getApplicationContext(),
											"密码不符合规范");
								} else if (_data.equals("-1")) {
									ToastUtil.showShort(getApplicationContext(),
											"验证已过期，请重新获取");
								} else if (_data.equals("-2")) {
									ToastUtil.showShort(getApplicationContext(),
											"请输入正确验证码");
								} else if (_data.equals("-3")) {
									ToastUtil.showShort(getApplicationContext(),
											"新密码与原密码相同");
								} else if (_data.equals("-4")) {
									ToastUtil.showShort(getApplicationContext(),
											"手机号未注册");
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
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
	 * 登录请求
	 */
	public void login() {

		String phone_type = Build.MODEL;
		phone_type = phone_type.replace(" ", "_");
		// Signs in with the phone number and password just used for registration, plus device id
		// and model, the same way register() builds them.
		OkGo.<String>post("https://m.rebate.example/api/user/login")
				.params("userName", et_rf_phone.getText().toString().trim())
				.params("passWord", et_rf_pass.getText().toString().trim())
				.params("uuid", Util.getUUID(this))
				.params("device", phone_type)
				.headers("User-Agent", WebSettings.getDefaultUserAgent
						(getApplicationContext()) + " " + "zm123AppAndroid")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						try {
							JSONObject object = new JSONObject(response.body());
							String _msg_code = object.getString("code");
							String _msg = object.getString("message");
							String _data = object.getString("data");
							if (_msg_code.equals("200")) {
								// Of all cookies held by OkGo, only those whose text starts with
								// "token" and whose domain contains the service host are kept.
								// They are joined with no separator and saved through SPData.
								if (_data != null) {
									List<Cookie> cookies = OkGo.getInstance()
											.getCookieJar().getCookieStore().
													getAllCookie();
									StringBuilder sbCookie = new StringBuilder();

									for (Cookie cookie : cookies) {

										if (cookie.toString().startsWith("token") && cookie.domain().contains("m.rebate.example")) {
											sbCookie.append(cookie.toString());
										}

									}
									SPData.saveCookie(getApplicationContext(), sbCookie.toString());
									// data is parsed into LoginBean. The user id is saved both
									// under "usercode" and through SPData, then the token and the
									// "islogin" flag follow.
									LoginBean loginBean = JSON.parseObject(_data, LoginBean.class);

									String _loginId =
											loginBean.getUserId();
									SPUtils.saveData("usercode", _loginId);
									SPData.saveUserID(getApplicationContext(), _loginId);
									SPData.saveToken(getApplicationContext(), loginBean.getToken());
									SPUtils.saveData("islogin", true);
									Log.e("loginid", loginBean.getUserId());

									SPUtils.saveData("umeng_alisa", MD5Util.MD5(userName));

									// 登录成功跳转主页
									Intent intent = new Intent(ReandPassActivity.this,
											MainActivity.class);
									// Opens MainActivity on its first tab. finish() removes this
									// screen, so Back does not return to it.
									intent.putExtra("checkPosition", 0);
									startActivity(intent);
									finish();
								}
							} else {
								ToastUtil.showShort(getApplicationContext(), _msg);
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
	 * 显示请求加载对话框
	 *
	 * @param res 提示文字的字符串资源ID
	 */
	public void showProgress(int res, boolean isCancel) {
		if (pd != null) {
			pd.cancel();
		}
		pd = new ViewProgressDialog(getApplicationContext(), getResources().getString(res));
		pd.show();
	}

	// 短信验证码倒计时
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					int time = (int) msg.obj;
					if (time > 0) {
						tv_rf_sms_code.setText(String.format("重新发送(%s秒)", time));
						mHandler.sendMessageDelayed(mHandler.obtainMessage(100, time - 1), 1000);
						tv_rf_sms_code.setTextColor(Color.parseColor("#FF999999"));
					} else {
						tv_rf_sms_code.setEnabled(true);
						tv_rf_sms_code.setText("获取验证码");
						tv_rf_sms_code.setTextColor(Color.parseColor("#FF2E8CEA"));
					}
					break;
			}
			return false;
		}
	});


	/**
	 * Disables the SMS button first so repeated taps cannot send twice. An empty captcha field
	 * enables it again and sends nothing.
	 */
	private void doSendMessage(int templateId) {
		tv_rf_sms_code.setEnabled(false);
		String pic=et_rf_pic.getText().toString().trim();
		if (TextUtils.isEmpty(pic)){
			Toast.makeText(getApplicationContext(), "请输入图片中的字母或数字",
					Toast.LENGTH_SHORT).show();
			tv_rf_sms_code.setEnabled(true);
			return;
		}
		OkGo.<String>get("https://m.rebate.example/api/user/sendSMS")
				.params("tel", et_rf_phone.getText().toString().trim())
				.params("templateid", templateId)
				.params("piccode",pic)
				.params("codekey",codeKey)
				.headers("User-Agent", " zm123AppAndroid")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						if (pd != null) {
							pd.dismiss();
						}
						Log.e("SEND_SMS", response.body());

						try {
							JSONObject object = new JSONObject(response.body());
							String _msg_code = object.getString("code");
							String _msg = object.getString("message");
							String _data = object.getString("data");
							// This endpoint reports success as code "1", not "200" as the other
							// calls do.
							if (_msg_code.equals("1")) {
								ToastUtil.showShort(getApplicationContext(),
										getApplicationContext().getResources()
												.getString(R.string.register_message_sendsuccess));
								// Kept disabled while the countdown runs. The countdown
								// message drives the label and color from now on, and its last
								// tick enables the button again.
								tv_rf_sms_code.setEnabled(false);
								mHandler.sendMessage(mHandler.obtainMessage(100, 60));

							} else  if(_msg_code.equals("-10")){
								enableCode();
								getPicCode();
							}
							else {
								ToastUtil.showShort(getApplicationContext(), _msg);
								enableCode();
								getPicCode();
								if (type.equals("register")) {
									tv_rf_sms_code.setText("免费获取");
								} else if (type.equals("find")) {
									tv_rf_sms_code.setText("获取验证码");
								}
							}
						} catch (Exception e) {
							// A parse failure, like a network error below, resets the button and
							// loads a new captcha, so the old key is never reused.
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
						getPicCode();
						enableCode();
						ToastUtil.showShort(getApplicationContext(), "验证码发送失败!");
					}
				});
	}

	/**
	 * Always writes the find-mode label "获取验证码", whatever the mode.
	 */
	private void enableCode() {
		tv_rf_sms_code.setEnabled(true);
		tv_rf_sms_code.setText("获取验证码");
		tv_rf_sms_code.setTextColor(Color.parseColor("#FF2E8CEA"));
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen resets the SMS button to enabled with its default label, unless
		// the countdown is still running.
		if (!mHandler.hasMessages(100)) {
			enableCode();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick, so no tick touches the views after the screen is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
