/*
 * Collects a feedback text and a contact, checks them, then posts them as JSON from a worker
 * thread and reads an XML reply. onClick runs the double-click guard, check and a network test,
 * then disables the button and starts networkTask. The task reports to handler with message 1 on a
 * Success status, and with message 2 on another status, a non-200 reply or a caught exception.
 * Message 1 closes the screen after a toast and a delay; message 2 re-enables the button for
 * another try.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.utils.BtnClickUtils;
import com.garnenia.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuestionActivity extends Activity implements View.OnClickListener {

	private EditText edit_question;
	private EditText edit_contact;
	private Button btn_submit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinionfeed);
		init();
	}

	private void init() {
		edit_question = (EditText) findViewById(R.id.edit_question);
		edit_question.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Replaces the previous input type, combining the text class with the multi-line flag; top
		// gravity and no single-line mode wrap text from the top of the box.
		edit_question.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit_question.setGravity(Gravity.TOP);
		edit_question.setSingleLine(false);
		edit_question.setHorizontallyScrolling(false);

		edit_contact = (EditText) findViewById(R.id.edit_contact);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (!BtnClickUtils.isFastDoubleClick()) {
				if (check()) {
					if (NetworkUtils.isNetworkAvailable(QuestionActivity.this)) {
						// The button stays disabled until message 2 arrives; a reply without a
						// returnstatus tag leaves it disabled.
						btn_submit.setClickable(false);
						btn_submit.setBackgroundColor(Color.LTGRAY);
						new Thread(networkTask).start();
					} else {
						Toast.makeText(this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "请勿重复点击", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Checks run in order, and the first failing one shows its toast. The order is empty feedback,
	 * then feedback over 200 characters (230 reports 30 too many), then empty contact. Last comes
	 * a contact that NetworkUtils accepts neither as a phone number nor as an email address.
	 */
	private boolean check() {
		String question = edit_question.getText().toString();
		String contact = edit_contact.getText().toString();
		if (TextUtils.isEmpty(question)) {
			Toast.makeText(this, "请填写您的意见！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (question.length() > 200) {
			Toast.makeText(this, "您已超出" + (question.length() - 200) + "个字",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (TextUtils.isEmpty(contact)) {
			Toast.makeText(this, "请填写您的联系方式！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!NetworkUtils.isPhoneNumber(contact)
				&& !NetworkUtils.isEmail(contact)) {
			Toast.makeText(this, "联系方式不正确,请重新填写！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Body of the last 200 reply; cleared when the task hits an exception.
	 */
	private String result;

	/**
	 * Runs off the main thread and reports back only through handler messages. The request body is
	 * a JSON object with content, contact and f set to "3", sent as UTF-8.
	 */
	Runnable networkTask = new Runnable() {
		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String question = edit_question.getText().toString();
			String contact = edit_contact.getText().toString();
			params.add(new BasicNameValuePair("content", question));
			params.add(new BasicNameValuePair("contact", contact));
			params.add(new BasicNameValuePair("f", "3"));

			// 创建HttpPost对象,设置URL路径
			String urlstr = "https://feedback.example/?m=app&c=app_my_data&a=app_feedback";
			HttpPost httpPost = new HttpPost(urlstr);

			Map<String, String> values = new LinkedHashMap<String, String>();
			values.put("content", question);
			values.put("contact", contact);
			values.put("f", "3");
			JSONObject jsonObject = new JSONObject(values);

			try {
				// 设置请求参数转码
				httpPost.setEntity(new StringEntity(jsonObject.toString(),
						"UTF-8"));

				// 创建DefaultHttpClient对象
				DefaultHttpClient httpClient = new DefaultHttpClient();

				// 发送POST请求
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					System.out.println("提交成功");

					result = EntityUtils.toString(httpResponse.getEntity());
					ByteArrayInputStream stream1 = null;

					try {
						if (result != null && !result.trim().equals("")) {
							stream1 = new ByteArrayInputStream(
									result.getBytes());
						}
					} catch (Exception e) {
						return;
					}

					XmlPullParser xmlPullParser = Xml.newPullParser();
					try {
						xmlPullParser.setInput(stream1, "UTF-8");
						int eventType = xmlPullParser.getEventType();
						// Walks every event to the end. Each returnstatus tag, matched in any
						// letter case, sends one message: 1 only when its text is exactly Success,
						// otherwise 2. A reply with several such tags therefore sends several
						// messages.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								String nodeName = xmlPullParser.getName();
								if (nodeName
										.equalsIgnoreCase("returnstatus")) {
									String ret = xmlPullParser.nextText();
									if (ret.equals("Success")) {
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(2);
									}
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							
							eventType = xmlPullParser.next();
						}
						stream1.close();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} else {
					System.out.println("Error Response: "
							+ httpResponse.getStatusLine().toString());
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				// Any failure in building, sending or reading the request clears result and
				// reports message 2, which re-enables the button.
				result = "";
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Created as a field while the activity is built on the main thread, so its messages run there
	 * and may touch views and show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(QuestionActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				// The activity closes 2000 ms after the success toast, through a new handler on
				// the same thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						QuestionActivity.this.finish();
					}
				}, 2000);
				break;
			case 2:
				Toast.makeText(QuestionActivity.this, "提交失败,请重试",
						Toast.LENGTH_SHORT).show();
				// Undoes the disabling done in onClick so the form can be sent again.
				btn_submit.setClickable(true);
				btn_submit.setBackgroundColor(Color.parseColor("#EA9513"));
				break;
			}
		}
	};

}
