/*
 * Lets the user edit one profile item, named by the intent extra "key" with its old value in
 * "value", then sends the change to the server and returns the new value to the caller. Submitting
 * takes two steps: loginRequest posts the saved phone to get a token into loginToken, and only its
 * success starts updateRequest, which sends the old credentials and the new data. Replies reach
 * the UI through messageHandler: what 0 sets an item-specific result and closes the screen, and
 * what 1 shows toastMessage. For the phone-binding item, the get-code button runs a countdown and
 * smsCodeRequest records telephone and timestamp, which updateRequest reads later.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.utils.CryptoUtils;
import com.garnenia.utils.NetworkUtils;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.TitleLayout;

import okhttp3.Request;
import okhttp3.Response;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONObject;

public class ChangeInfoActivity extends Activity implements View.OnClickListener{
	//声明对象
	private TitleLayout titleLayout;
	private TextView changeItemLabel;
	private EditText inputEdit,introduceEdit,chkcodeEdit;
	private TextView chkcodeLabel;
	private Button getCodeButton;

	//自定义变量
	private String infoType,currentValue;
	/**
	 * Read from SharedPrefsUtil in onCreate; they are the account and password sent with every
	 * login and update.
	 */
	private String savedPhone = null , savedPassword = null;
	/**
	 * Filled from the update reply; serverData is the value handed back to the caller and, for
	 * phone binding, saved as the new phone.
	 */
	private String serverCode="" , serverMessage = "" , serverData = "";
	private Intent resultIntent;
	/**
	 * Written by background threads before a what-1 message; messageHandler shows this field, not
	 * the message object.
	 */
	private String toastMessage ;
	private CountDownTimer countDownTimer;
	/**
	 * The number a code was last requested for; updateRequest rejects a different number in the
	 * edit box, and it stays "" until a code is requested.
	 */
	private String telephone = "";
	/**
	 * Set when the SMS request is built and sent again with the code in the update request.
	 */
	private long timestamp;
	private String pendingText = "";
	private String loginToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_changeinfo);

		// get returns Object, so the cast expects the value stored under "phone" to be a String;
		// "" is the default.
		savedPhone = (String) SharedPrefsUtil.get(this, "phone", "");
		savedPassword = (String) SharedPrefsUtil.get(this, "password", "");

		//初始化视图
		initViews();
	}
	
	//初始化视图
	private void initViews() {
		//获取布局中的控件
		titleLayout = (TitleLayout) findViewById(R.id.title_changeinfo);
		//点击完成提交修改信息
		titleLayout.setRightTextOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks only when both edit boxes are empty; text in either one lets the submit
				// go ahead.
				if(NetworkUtils.isEmpty(inputEdit.getText().toString())&&NetworkUtils.isEmpty(introduceEdit.getText().toString())){
					Toast.makeText(ChangeInfoActivity.this, changeItemLabel.getText().toString()+"不能为空", Toast.LENGTH_SHORT).show();
				} else {
					try {
						if (NetworkUtils.isNetworkAvailable(ChangeInfoActivity.this)){
							// Only the login runs here; the update starts from the login callback
							// once a token exists.
							new Thread(loginRequest).start();
						} else {
							Toast.makeText(ChangeInfoActivity.this,"当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		titleLayout.setLeftTextOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling returns the unchanged old value with RESULT_OK, the same as
				// onBackPressed.
				getIntent().putExtra("changeInfo", currentValue);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		changeItemLabel = (TextView) findViewById(R.id.txt_changeitem);
		inputEdit = (EditText) findViewById(R.id.edit_changeinfo);
		introduceEdit = (EditText) findViewById(R.id.edit_introduce);

		chkcodeEdit = (EditText) findViewById(R.id.edit_chkcode);
		chkcodeLabel = (TextView) findViewById(R.id.txt_chkcode);
		getCodeButton = (Button) findViewById(R.id.btn_getcode);
		getCodeButton.setOnClickListener(this);

		LinearLayout llChkcode = (LinearLayout) findViewById(R.id.LL_chkcode);

		//获取上一个页面传过来的数据
		Intent intent = getIntent();
		infoType = intent.getStringExtra("key");
		currentValue = intent.getStringExtra("value");

		//填写数据
		changeItemLabel.setText(infoType);
		inputEdit.setHint(currentValue);
		introduceEdit.setHint(currentValue);

		// The caller must supply the "key" extra, since infoType is dereferenced here.
		if(infoType.equals("介绍")){
			inputEdit.setVisibility(View.GONE);
			introduceEdit.setVisibility(View.VISIBLE);
		}

		if (infoType.equals("手机绑定")){
			changeItemLabel.setText("手机号:");
			inputEdit.setHint("请输入11位手机号");
			chkcodeEdit.setHint("请输入验证码");
			llChkcode.setVisibility(View.VISIBLE);
			chkcodeEdit.setVisibility(View.VISIBLE);
			chkcodeLabel.setVisibility(View.VISIBLE);
			getCodeButton.setVisibility(View.VISIBLE);
			// 2 * 60 * 1000 = 120000 ms with a tick every 1000 ms; the timer is built only for
			// phone binding and started by the get-code click.
			countDownTimer = new SendCodeTimer(2 * 60 * 1000, 1000);
		}
	}

	//将String字符MD5哈希加密
	public static String md5(String str) {
		// Null or empty input yields "" rather than a digest.
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(str.getBytes());
			String result = "";
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0–255, so -1 becomes "ff" instead of a long
				// negative hex string, and 10 becomes "a", padded to "0a"; 16 bytes give 32 hex
				// characters.
				String temp = Integer.toHexString(b & 0xff);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				result += temp;
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The Handler is built during activity construction, so it is bound to the main thread's
	 * looper and can safely touch views and show toasts.
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(Message msg) {
		   switch (msg.what) {
			   case 0:
				   Toast.makeText(ChangeInfoActivity.this,serverMessage,Toast.LENGTH_SHORT).show();
				   //将修改后的值通过intent传回上一个页面
				   resultIntent = new Intent();
				   resultIntent.putExtra("changeInfo", serverData);
				   // Each item answers with its own result code: 1001 nickname, 1007 address, 1004
				   // phone binding, 1005 introduction.
				   if (infoType.equals("昵称"))
					   setResult(1001, resultIntent);
				   if (infoType.equals("详细地址"))
					   setResult(1007, resultIntent);
				   if (infoType.equals("手机绑定")){
					   // The stored phone is replaced only when the returned data is itself a
					   // valid phone number; the result code is set either way.
					   if (NetworkUtils.isPhoneNumber(serverData)) {
						   try {
							   SharedPrefsUtil.remove(ChangeInfoActivity.this,"phone");
							   SharedPrefsUtil.put(ChangeInfoActivity.this,"phone",serverData);
						   } catch (IllegalArgumentException e) {
							   e.printStackTrace();
						   } catch (IllegalAccessException e) {
							   e.printStackTrace();
						   } catch (InvocationTargetException e) {
							   e.printStackTrace();
						   }
					   }
					   setResult(1004, resultIntent);
				   }
				   if (infoType.equals("介绍"))
					   setResult(1005, resultIntent);
				   //关闭此界面
				   new Handler().postDelayed(new Runnable() {
					   public void run() {
						   finish();
					   }
				   }, 2000);

				   break;
			   case 1:
				   Toast.makeText(ChangeInfoActivity.this,toastMessage,Toast.LENGTH_SHORT).show();
				   break;
		   }
		}
	};

	//点获取验证码的Runnable
	Runnable smsCodeRequest = new Runnable() {
		@Override
		public void run() {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tel", telephone);

				timestamp = System.currentTimeMillis();
				jsonObject.put("timestamp", String.valueOf(timestamp));

				//生成一个随机数1/2
				Random random = new Random();
				// nextInt(2) gives 0 or 1, so signType is 1 or 2.
				int sign = (random.nextInt(2));
				sign += 1;

				jsonObject.put("signType", String.valueOf(sign));
				String signValue = "";

				// Each signType concatenates the fields in its own order and hashes the string
				// with CryptoUtils.md5: type 1 starts with tel, type 2 with timestamp.
				if (sign == 1) {
					signValue = CryptoUtils.md5("tel=" + telephone + "&timestamp=" + timestamp + "&tel=" + telephone + "&signType=" + 1);
				}
				if (sign == 2) {
					signValue = CryptoUtils.md5("timestamp=" + timestamp + "&tel=" + telephone + "&timestamp=" + timestamp + "&signType=" + sign);
				}

				jsonObject.put("sign", signValue);
				jsonObject.put("from", "3");

				HttpClient.getInstance().post("https://www.app-server.example/?m=app&c=app_my_data&a=app_unbind_chkcode", jsonObject.toString(), new HttpClient.HttpCallback() {
					@Override
					public void onStart(Request pRequest) {
					}

					@Override
					public void onSuccess(Response pResponse) {
						try {
							String result = pResponse.body().string();
							// Any non-empty body counts as sent; the reply content is not parsed.
							if (!TextUtils.isEmpty(result)) {
								//1、发送成功，2、获取接收到的短信验证码
								Toast toast = Toast.makeText(ChangeInfoActivity.this, "请输入接收到的短信验证码", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Request pRequest, Exception pException) {
					}

					@Override
					public void onError(Response pResponse) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//登录获取code请求线程
	Runnable loginRequest = new Runnable() {
		@Override
		public void run() {

			JSONObject jsonObject = new JSONObject();
			try {
				// The saved phone goes under "CustomAccount1"; the reply's data field becomes
				// loginToken.
				jsonObject.put("CustomAccount1", savedPhone);
				HttpClient.getInstance().post("https://www.app-server.example/?m=app&c=app_my_data&a=app_login_code", jsonObject.toString(), new HttpClient.HttpCallback() {
					@Override
					public void onStart(Request pRequest) {
					}

					@Override
					public void onSuccess(Response pResponse) {
						try {
							String result = pResponse.body().string();
							JSONObject jsonObject = new JSONObject(result);
							// Only code "200" continues; any other code shows an error and no
							// update is sent.
							if (jsonObject.getString("code").equals("200")) {
								loginToken = jsonObject.getString("data");
								try {
									new Thread(updateRequest).start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(ChangeInfoActivity.this, "登录出错,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Request pRequest, Exception pException) {
					}

					@Override
					public void onError(Response pResponse) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//完成修改提交的Runnable
	Runnable updateRequest = new Runnable() {
		@Override
		public void run() {

			JSONObject jsonObject = new JSONObject();
			try {
				JSONObject newPersonalInfo = new JSONObject();
				JSONObject oldPersonalInfo = new JSONObject();
				   //旧信息参数
				if (NetworkUtils.isPhoneNumber(savedPhone.trim()))
					oldPersonalInfo.put("CustomAccount",savedPhone);
				// The password is sent as the MD5 of the saved password followed by the token,
				// e.g. "abc" with token "t1" hashes "abct1".
				String hashedPassword = md5(savedPassword+loginToken);
				oldPersonalInfo.put("CustomPwd",hashedPassword);

				   //判断无数据提交
				if (inputEdit.getText().toString().length() == 0 && introduceEdit.getText().toString().length() == 0) {
					   toastMessage = "请输入修改信息";
					   messageHandler.obtainMessage(1, toastMessage).sendToTarget();
				} else {
					   //新信息参数
					if (infoType.equals("昵称")){
						newPersonalInfo.put("nickname",inputEdit.getText().toString());
						newPersonalInfo.put("province","");
						newPersonalInfo.put("city","");
						newPersonalInfo.put("hd_image","");
						newPersonalInfo.put("sex","");
						newPersonalInfo.put("tel","");
					}
					if (infoType.equals("详细地址"))
						newPersonalInfo.put("mail_address",inputEdit.getText().toString());
					if (infoType.equals("手机绑定")) {
						//验证手机号和验证码
						if (NetworkUtils.isPhoneNumber(inputEdit.getText().toString())) {
								//验证码为空
								if (TextUtils.isEmpty(chkcodeEdit.getText().toString())) {
									String supportInfo = "验证码不能为空";
									System.out.println(supportInfo);
									toastMessage = supportInfo;
									Message message = messageHandler.obtainMessage(1, toastMessage);
									message.sendToTarget();
									return;
								} else {
									//判断用户请求验证码和提交新信息时获取到的信息是否一样
									if (telephone.equals(inputEdit.getText().toString())) {
										newPersonalInfo.put("nickname", "");
										newPersonalInfo.put("province", "");
										newPersonalInfo.put("city", "");
										newPersonalInfo.put("hd_image", "");
										newPersonalInfo.put("tel", inputEdit.getText().toString());
										newPersonalInfo.put("from", "3");
										// The timestamp goes in as a long here, while the SMS
										// request sent it as a string.
										newPersonalInfo.put("timestamp", timestamp);
										newPersonalInfo.put("chkcode", chkcodeEdit.getText().toString());
									} else {
										String supportInfo = "手机号与验证码不匹配";
										System.out.println(supportInfo);
										toastMessage = supportInfo;
										Message message = messageHandler.obtainMessage(1, toastMessage);
										message.sendToTarget();
										return;
									}
								}
						} else {
							String supportInfo = "手机号格式不正确";
							System.out.println(supportInfo);
							toastMessage = supportInfo;
							Message message = messageHandler.obtainMessage(1, toastMessage);
							message.sendToTarget();
							return;
						}
					}
					if (infoType.equals("介绍"))
						newPersonalInfo.put("content",introduceEdit.getText().toString());
					   //拼接所有json请求
					jsonObject.put("newPersonMessage",newPersonalInfo);
					jsonObject.put("oldPersonMessage",oldPersonalInfo);

					HttpClient.getInstance().post("https://www.app-server.example/?m=app&c=app_my_data&a=app_update_per_data", jsonObject.toString(), new HttpClient.HttpCallback() {
						@Override
						public void onStart(Request pRequest) {
						}

						@Override
						public void onSuccess(Response pResponse) {
							try {
								String result = pResponse.body().string();
								JSONObject jsonObject = new JSONObject(result);
								serverCode = jsonObject.getString("code");
								serverMessage = jsonObject.getString("message");
								serverData = jsonObject.getString("data");
								// Code "200" maps to what 0; any other code maps to what 1 and
								// copies the server message into toastMessage, which case 1
								// displays.
								int state = "200".equals(serverCode) ? 0 : 1;
								String info = "200".equals(serverCode) ? serverMessage : (toastMessage = serverMessage);
								messageHandler.obtainMessage(state, info).sendToTarget();
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(Request pRequest, Exception pException) {
						}

						@Override
						public void onError(Response pResponse) {
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Drives the get-code button during the wait: each tick shows the remaining seconds and makes
	 * it unclickable, and finishing restores it with the "重新获取" label.
	 */
	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setClickable(true);
			getCodeButton.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Replacing the label with seconds also makes the label check in onClick fail, so
			// repeated requests are ignored, e.g. 119500 ms remaining shows "119秒".
			getCodeButton.setText((millisUntilFinished / 1000) + "秒");
			getCodeButton.setClickable(false);

		}
	}

	private void requestSmsCode(String telephone1) {
		// Stored before the thread starts so smsCodeRequest and later updateRequest read the same
		// number.
		telephone = telephone1;
		try {
			new Thread(smsCodeRequest).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//响应返回键
	public void onBackPressed(){
		// Back returns the old value unchanged, like the left title action.
		getIntent().putExtra("changeInfo", currentValue);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	public void onClick(View view){
		switch (view.getId()){
			case R.id.btn_getcode:
				String title = getCodeButton.getText().toString();
				// Acts only when the button shows one of the two idle labels; during the countdown
				// the label is a seconds count.
				if ("重新获取".equals(title) || "获取验证码".equals(title)) {
					String supportInfo = "请输入正确的手机号";
					if (!TextUtils.isEmpty(inputEdit.getText().toString())){
						if (NetworkUtils.isPhoneNumber(inputEdit.getText().toString())){
							if (NetworkUtils.isNetworkAvailable(ChangeInfoActivity.this)){
								// The countdown starts before the request is sent and runs whether
								// or not the request succeeds.
								countDownTimer.start();
								requestSmsCode(inputEdit.getText().toString());
							} else {
								supportInfo =  "当前网络不可用,请检查网络设置";
								Toast.makeText(ChangeInfoActivity.this,supportInfo, Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(ChangeInfoActivity.this,supportInfo, Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(ChangeInfoActivity.this,supportInfo, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
