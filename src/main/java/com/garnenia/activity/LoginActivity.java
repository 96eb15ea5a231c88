/*
 * Runs a two-step login screen: after the input and consent checks pass, a first request fetches a
 * token for the entered account, and a second request sends that account with a password hash
 * salted by the token. Both steps run on worker threads or network callbacks and report back only
 * through the handler, using message 0 for success and 1 for failure. The code, message, token and
 * userInfo fields are shared across those threads, and the handler reads message rather than the
 * Message object. On success the handler clears cached liked and collected News rows, writes the
 * profile fields to shared preferences, sets result 100 and finishes two seconds later.
 */
package com.garnenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.ClickThrottle;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.ProgressDialogUtil;
import com.garnenia.utils.SharedPrefsUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

@SuppressLint("ShowToast")
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText usernameEdit;
	private EditText passwordEdit;
	private ImageView usernameClearButton, passwordClearButton, exitButton;
	private Button loginButton;
	private Button registerButton;
	private TextView findPwdText;
	private CheckBox privacyCheckBox;
	private TextView privacyText;
	/**
	 * Follows the consent checkbox and starts false, so checkInput refuses to log in until the box
	 * has been ticked.
	 */
	private boolean privacyAgreed;
	/**
	 * token is written by the first login step and read by the second; message is overwritten by
	 * whichever callback ran last, and the handler shows that text.
	 */
	private String code = "", message = "", emptyText = "", pendingText = "", tempText = "", token = "";

	/**
	 * Set only when the second step answers with code "200"; success handling in the handler reads
	 * it, so it must be assigned before message 0 is sent.
	 */
	private JSONObject userInfo;

	/**
	 * 验证输入
	 */
	private boolean checkInput() {

		// Checks run in a fixed order: username, then password, then consent. Only the first
		// failure is shown as a toast, and false is returned, so a missing username hides any
		// password or consent problem.
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		String hint;
		if (NetworkUtils.isEmpty(username)) {
			hint = "手机号不可为空";
		} else if (NetworkUtils.isEmpty(password)) {
			hint = "密码不可为空";
		} else {
			if (privacyAgreed) {
				return true;
			}
			hint = "请阅读并同意用户服务协议和隐私政策";
		}

		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
		return false;

	}

	/**
	 * Must run after setContentView, because every findViewById here looks up the activity_login
	 * layout.
	 */
	private void initViews() {
		usernameEdit = (EditText) findViewById(R.id.edit_username);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		usernameClearButton = (ImageView) findViewById(R.id.img_username_del);
		usernameClearButton.setOnClickListener(this);
		passwordClearButton = (ImageView) findViewById(R.id.img_pwd_del);
		exitButton = (ImageView) findViewById(R.id.img_right_exit);
		passwordClearButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		usernameEdit.addTextChangedListener(new TextWatcher() {
			// The clear icon is shown only while the field holds at least one character; clearing
			// the field through the icon fires this again and hides it.
			public void afterTextChanged(Editable editable) {
				if (editable == null || "".equals(editable) || editable.length() < 1) {
					usernameClearButton.setVisibility(View.GONE);
				} else {
					usernameClearButton.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				if (editable == null || "".equals(editable) || editable.length() < 1) {
					passwordClearButton.setVisibility(View.GONE);
				} else {
					passwordClearButton.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});
		
		privacyCheckBox = (CheckBox) findViewById(R.id.chk_private);
		privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This is the only writer of privacyAgreed.
				privacyAgreed = isChecked;
			}
		});

		privacyText = (TextView) findViewById(R.id.txt_private);
		SpannableString spannableString = new SpannableString("我已阅读并同意用户服务协议和隐私政策");
		ForegroundColorSpan userAgreementSpan = new ForegroundColorSpan(Color.BLUE);
		ForegroundColorSpan privacyPolicySpan = new ForegroundColorSpan(Color.BLUE);
		// The indices are char offsets into the 18-char sentence: 7 to 13 covers the six
		// characters of the user service agreement name, and 14 to 18 covers the four of the
		// privacy policy name, skipping the connector at 13.
		spannableString.setSpan(userAgreementSpan, 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(privacyPolicySpan, 14, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The clickable spans cover the same ranges as the colour spans; without the
		// LinkMovementMethod set below, taps would never reach their onClick.
		spannableString.setSpan(new UserAgreementSpan(this), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new PrivacyPolicySpan(this), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		privacyText.setText(spannableString);
		privacyText.setMovementMethod(LinkMovementMethod.getInstance());
		privacyText.setHighlightColor(Color.BLUE);


		findPwdText = (TextView) findViewById(R.id.txt_findpwd);
		findPwdText.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.btn_login_reg);
		registerButton.setOnClickListener(this);
	}

	/**
	 * Created during field initialisation with the no-argument constructor, so it binds to the
	 * looper of the thread that builds the activity, normally the main thread. That lets network
	 * callbacks hand UI work back to it.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					ProgressDialogUtil.dismissProgress();
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					// Each key is removed and then put again; the catch blocks for reflection
					// exceptions sit around this whole success path.
					try {
						// 登录成功 保存登录状态
						SharedPrefsUtil.remove(LoginActivity.this, "loginState");
						// 清空上一个账号缓存的收藏和获赞列表
						LitePal.deleteAll(News.class, "t in (?, ?, ?, ?, ?, ?)", "likeAll", "collectionAll",
								"likeArticle", "collectionArticle", "likeVideo", "collectionVideo");
						// Holds the whole server data object as a string under loginState.
						SharedPrefsUtil.put(LoginActivity.this, "loginState",
								userInfo.toString().trim());
						// For a phone-number login the typed value is saved as phone and the
						// username comes from the server's username field; otherwise the typed
						// value is saved as username and phone comes from tel.
						if (NetworkUtils.isPhoneNumber(usernameEdit.getText().toString().trim())) {
							SharedPrefsUtil.remove(LoginActivity.this, "phone");
							SharedPrefsUtil
									.put(LoginActivity.this, "phone", usernameEdit.getText().toString()
											.trim());
							// 清空缓存用户名
							SharedPrefsUtil.remove(LoginActivity.this,
									"username");
							try {
								SharedPrefsUtil.put(LoginActivity.this, "username",
										userInfo.get("username").toString().trim());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// 清空缓存用户名
							SharedPrefsUtil.remove(LoginActivity.this, "username");
							SharedPrefsUtil
									.put(LoginActivity.this, "username", usernameEdit.getText().toString()
											.trim());
							// 清空缓存手机号
							SharedPrefsUtil.remove(LoginActivity.this,
									"phone");
							try {
								SharedPrefsUtil.put(LoginActivity.this, "phone",
										userInfo.get("tel").toString().trim());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// 清空缓存密码
						SharedPrefsUtil.remove(LoginActivity.this,
								"password");
						// Saves the MD5 hex of the untrimmed password, while checkInput checked a
						// trimmed copy.
						SharedPrefsUtil.put(LoginActivity.this, "password", md5(passwordEdit.getText()
								.toString()));

						// icon and nickname are removed up front; icon is put back only when image
						// is non-empty, so an empty image leaves no icon key.
						SharedPrefsUtil.remove(LoginActivity.this, "icon");
						SharedPrefsUtil.remove(LoginActivity.this, "nickname");

						// All six fields share one try, so a missing key such as gz_num throws
						// JSONException and skips every later put, including nickname.
						try {
							SharedPrefsUtil.remove(LoginActivity.this, "dz_num");
							SharedPrefsUtil.put(LoginActivity.this, "dz_num",
									userInfo.get("dz_num").toString().trim());
							SharedPrefsUtil.remove(LoginActivity.this, "gz_num");
							SharedPrefsUtil.put(LoginActivity.this, "gz_num",
									userInfo.get("gz_num").toString().trim());
							SharedPrefsUtil.remove(LoginActivity.this, "fs_num");
							SharedPrefsUtil.put(LoginActivity.this, "fs_num",
									userInfo.get("fs_num").toString().trim());
							SharedPrefsUtil.remove(LoginActivity.this, "rz_status");
							SharedPrefsUtil.put(LoginActivity.this, "rz_status",
									userInfo.get("rz_status").toString().trim());

							if (!userInfo.get("image").toString().equals("")) {
								SharedPrefsUtil.put(LoginActivity.this, "icon",
										userInfo.get("image").toString().trim());
							}
							SharedPrefsUtil.put(LoginActivity.this, "nickname",
									userInfo.get("nickname").toString().trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Intent intent = LoginActivity.this.getIntent();
						// Result 100 marks a successful login to the caller; the exit button uses
						// 101 instead.
						LoginActivity.this.setResult(100, intent);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					// The 2000 ms delay gives the success toast time to appear before the screen
					// closes.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							LoginActivity.this.finish();
						}
					}, 2000);
					break;
				// Every failure path lands here, with message already set by the callback.
				case 1:
					ProgressDialogUtil.dismissProgress();
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * 获取登录令牌，成功后再执行登录
	 */
	Runnable loginRunnable = new Runnable() {
		// Posts the raw, untrimmed account under CustomAccount1. On code "200" the data string
		// becomes token and the second step starts on a new thread; any other code shows the
		// server's message.
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("CustomAccount1", usernameEdit.getText().toString());
				HttpClient.getInstance().post("https://www.app-server.example/?m=app&c=app_my_data&a=app_login_code",
						jsonObject.toString(),
						new HttpClient.HttpCallback() {
							@Override
							public void onStart(Request request) {

							}

							@Override
							public void onSuccess(Response response) {
								try {
									String stresponse = response.body().string();
									JSONObject jo = new JSONObject(stresponse);
									// The code is compared as the string "200", so a numeric 200
									// in the JSON would not match.
									if (jo.getString("code").equals("200")) {
										token = jo.getString("data");

										try {
											new Thread(tokenLoginRunnable).start();
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {
										message = jo.getString("message");
										handler.obtainMessage(1, message)
												.sendToTarget();
									}
								} catch (Exception e) {
									// Covers a body that is not JSON or lacks code, data or
									// message.
									message = "登录出错,请稍后重试";
									handler.obtainMessage(1, message)
											.sendToTarget();
								}
							}

							@Override
							public void onFailure(Request request, Exception e) {
								// onFailure is treated as a network outage and onError as a
								// server-side failure, so they show different texts.
								message = "当前网络不可用,请检查网络设置";
								handler.obtainMessage(1, message)
										.sendToTarget();
							}

							@Override
							public void onError(Response response) {
								message = "登录出错,请稍后重试";
								handler.obtainMessage(1, message)
										.sendToTarget();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 使用联系方式登录，兼容手机号及用户名
	 */
	Runnable tokenLoginRunnable = new Runnable() {
		// CustomPwd1 is md5(md5(password) + token). For example, password "abc" gives
		// 900150983cd24fb0d6963f7d28e17f72, the token is appended to that, and the result is
		// hashed again.
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("CustomAccount1",
						usernameEdit.getText().toString());
				jsonObject.put("CustomPwd1", md5(md5(passwordEdit
						.getText().toString())+token));
				// 一、创建OKHttpClient，并且实现Cookie自动管理
				OkHttpClient okHttpClient = new OkHttpClient.Builder()
						.cookieJar(new CookieJar() {
							// 所有接口共用同一个Cookie存储键
							private final HashMap<HttpUrl, List<Cookie>>
									cookieStore = new HashMap<>();

							@Override
							public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
								// Cookies are stored under the response URL and also under one
								// fixed URL. loadForRequest reads only the fixed URL, so every
								// request through this client sends the most recently saved
								// cookies.
								cookieStore.put(url, cookies);
								HttpUrl httpUrl = HttpUrl.parse("http://app-server.example/news.php?id=132");
								cookieStore.put(httpUrl, cookies);
							}

							@Override
							public List<Cookie> loadForRequest(HttpUrl url) {
								HttpUrl httpUrl = HttpUrl.parse("http://app-server.example/news.php?id=132");
								List<Cookie> cookies = cookieStore.get(httpUrl);
								return cookies != null ? cookies : new ArrayList<>();
							}
						})
						.build();
				// 二、RequestBody封装JSON请求参数
				RequestBody body =
						RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
								jsonObject.toString());
				// 三、创建Request
				Request request =
						new Request.Builder()
								.url(HttpClient.route("https://www.app-server.example/?m=app&c=app_my_data&a=app_login"))
								.post(body).build();
				// 四、请求并处理响应数据
				Call call = okHttpClient.newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						message = "当前网络不可用,请检查网络设置";
						handler.obtainMessage(1, message)
								.sendToTarget();
					}

					@Override
					public void onResponse(Call call, Response response) {
						response.headers();
						try {
							String stresponse = response.body().string();
							JSONObject jo = new JSONObject(stresponse);
							// code and message are both read before code is tested; if either key
							// is missing, the catch below replaces the text with the generic
							// error.
							code = jo.getString("code");
							message = jo.getString("message");
							if (code.equals("200")) {
								userInfo = jo.getJSONObject("data");
								handler.obtainMessage(0, message)
										.sendToTarget();
							} else {
								handler.obtainMessage(1, message)
										.sendToTarget();
							}
						} catch (Exception e) {
							message = "登录出错,请稍后重试";
							handler.obtainMessage(1, message)
									.sendToTarget();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns "" for null or empty input without hashing. Each digest byte is masked with 0xff so
	 * negatives print as two positive hex digits, for example byte -1 becomes "ff" and 10 becomes
	 * "a", padded to "0a", giving 32 lowercase hex chars. If MD5 were unavailable, the buffer
	 * would stay empty and "" is returned.
	 */
	public static String md5(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] results = md5.digest(msg.getBytes());
			for (byte result : results) {
				String h = Integer.toHexString(result & 0xff);
				if (h.length() == 1) {
					h = "0" + h;
				}
				buffer.append(h);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {

		// Login passes three gates in order: the click throttle, input and consent checks, then
		// network availability. Only then is the cancelable progress dialog shown, and the handler
		// later dismisses it.
		switch (v.getId()) {
			case R.id.btn_login:// 登录
				if (!ClickThrottle.isRapidClick()) {
					if (checkInput()) {
						if (NetworkUtils.isNetworkAvailable(this)) {
							ProgressDialogUtil.showProgressWithCancelable(this, " 登录中……", Boolean.TRUE);
							try {
								new Thread(loginRunnable).start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// The literal 0 equals Toast.LENGTH_SHORT.
							Toast.makeText(this, "当前网络不可用,请检查网络设置",
									0).show();
						}
					}
				} else {
					Toast.makeText(this, "请勿重复点击",
							0).show();
				}
				break;

			// Find-password and register open their screen and finish this one without setting a
			// result.
			case R.id.txt_findpwd:
				Intent intent2 = new Intent(this, FindPwdActivity.class);
				startActivity(intent2);
				finish();
				break;

			case R.id.btn_login_reg:// 退出并跳出注册
				Intent intent3 = new Intent(this, RegisterActivity.class);
				startActivity(intent3);
				finish();
				break;
			case R.id.img_right_exit:
				// Result 101 lets the caller tell a deliberate exit apart from the success code
				// 100.
				this.setResult(101, getIntent());
				finish();
				break;
			case R.id.img_username_del:
				// Setting null empties the field, and the text watcher then hides this icon.
				usernameEdit.setText(null);
				break;
			case R.id.img_pwd_del:
				passwordEdit.setText(null);
				break;
		}
	}

	/**
	 * The layout must be set before initViews, or every findViewById there returns null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		initViews();
	}

	// 阅读《用户协议》
	private class UserAgreementSpan extends ClickableSpan {

		private Context context;

		/**
		 * The stored context is not read by onClick, which uses the outer activity instead.
		 */
		public UserAgreementSpan(LoginActivity loginActivity) {
			this.context = loginActivity;
		}

		/**
		 * Opens the user agreement page in WebViewActivity, passing the same label as both title
		 * and img_url and an empty id.
		 */
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
			intent.putExtra("url", "https://www.app-server.example/apptreaty.php");
			intent.putExtra("img_url", "用户协议");
			intent.putExtra("title", "用户协议");
			intent.putExtra("id", "");
			startActivity(intent);
		}

		/**
		 * Forces blue underlined text over the default link style after calling super.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE); // 设置文字颜色为蓝色
			ds.setUnderlineText(true); // 设置文字具有下划线效果
		}
	}

	// 阅读《隐私政策》
	private class PrivacyPolicySpan extends ClickableSpan {

		private Context context;

		public PrivacyPolicySpan(LoginActivity loginActivity) {
			this.context = loginActivity;
		}

		/**
		 * Same flow as the agreement span, but with the privacy policy page and label.
		 */
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
			intent.putExtra("url", "https://www.app-server.example/appfalv.php");
			intent.putExtra("img_url", "隐私政策");
			intent.putExtra("title", "隐私政策");
			intent.putExtra("id", "");
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE); // 设置文字颜色为蓝色
			ds.setUnderlineText(true); // 设置文字具有下划线效果
		}
	}


}
