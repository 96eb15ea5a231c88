/*
 * Edits a stored mailing address: onCreate reads an AddressMail and user id from the launching
 * intent, then initViews fills the form from that address and wires two clicks. The region row
 * opens ProvinceSelectActivity, and its reply sets province and city; the save button runs
 * validateInput and, when it passes, submitRunnable on a new thread. That runnable posts the form
 * as JSON through HttpClient, and its callbacks set resultMessage and send resultHandler message 0
 * for success or 1 for failure. Message 0 closes the activity with result code 100 after a short
 * delay; message 1 only shows the text.
 */
package com.garnenia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnenia.R;
import com.garnenia.activity.ProvinceSelectActivity;
import com.garnenia.model.AddressMail;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EditAddressMail extends Activity {
	
	/**
	 * Must be non-null before initViews and validateInput run, since both read its lx_ fields
	 * directly; onCreate sets it from the intent extra "edit_address_mail".
	 */
	private AddressMail addressMail;
	private String userId;
	private String resultMessage;
	private EditText recipientEdit,telEdit;
	private EditText detailEdit;
	private TextView addressArea;
	/**
	 * Hold the region picked in ProvinceSelectActivity; while NetworkUtils.isEmpty reports them
	 * empty, submit and validation fall back to addressMail's lx_pname and lx_cname.
	 */
	private String province,city;
	
	/**
	 * Created on the main thread during construction, so handleMessage runs there; it shows the
	 * shared resultMessage field, not msg.obj.
	 */
	private Handler resultHandler = new Handler() {
    	@Override
    	@SuppressLint("ShowToast")
    	public void handleMessage(Message msg){
    		switch (msg.what) {
	    		case 0:
	    			ProgressDialogUtil.dismissProgress();
	    			Toast.makeText(EditAddressMail.this, resultMessage, Toast.LENGTH_SHORT).show();
	    			// Success path: after the toast, wait one second, then return result code 100
	    			// to the caller and close.
	    			Handler handler = new Handler();
	    			handler.postDelayed(new Runnable() {		
	    				@Override
	    				public void run() {
	    					setResult(100);
	    					finish();
	    				}
	    			}, 1000);
	    			break;
	    		case 1:
	    			ProgressDialogUtil.dismissProgress();
	    			Toast.makeText(EditAddressMail.this, resultMessage, Toast.LENGTH_SHORT).show();
	    			break;
    		}
    	}
	};
	
	/**
	 * Runs on a worker thread started by the save button; builds the request body from the form
	 * and posts it, with callbacks writing resultMessage before signalling resultHandler.
	 */
	Runnable submitRunnable = new Runnable() {
		
		@Override
		public void run() {
			ProgressDialogUtil.showProgress(EditAddressMail.this, "保存中...");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("uid", userId);
				jsonObject.put("lx_name", recipientEdit.getText());
				jsonObject.put("lx_tel", telEdit.getText());
				
				// Example: with a stored region and no new pick, province is empty, so lx_pname is
				// sent from addressMail unchanged; after a pick, the picked value is sent instead.
				if(NetworkUtils.isEmpty(province)){	
					jsonObject.put("lx_pname", addressMail.lx_pname);
				}else{
					jsonObject.put("lx_pname", province);
				}
				if(NetworkUtils.isEmpty(city)){	
					jsonObject.put("lx_cname", addressMail.lx_cname);
				}else{
					jsonObject.put("lx_cname",city);
				}
				jsonObject.put("lx_address", detailEdit.getText());
				
				HttpClient httpClient = HttpClient.getInstance();
				httpClient.post("https://www.shop.example/?m=app&c=app_my_data&a=app_mail_edit", jsonObject.toString(), new HttpClient.HttpCallback() {
	
					@Override
					public void onSuccess(Response httpResponse) {
						try {
							String responseStr = httpResponse.body().string();
							JSONObject object = new JSONObject(responseStr);
							String code = object.getString("code");
							resultMessage = object.getString("message");
							// Only the string code "200" counts as success and yields message 0;
							// any other code yields 1, both carrying the server's message.
							if (code.equals("200")) {
								resultHandler.obtainMessage(0, resultMessage).sendToTarget();
							} else {
								resultHandler.obtainMessage(1, resultMessage).sendToTarget();
							}
						} catch (Exception e) {
	
						}
					}
	
					@Override
					public void onStart(Request httpRequest) {
						
					}
	
					@Override
					public void onFailure(Request httpRequest, Exception e) {
						// Transport failure and an error response end the same way: message 1 with
						// one fixed text.
						resultMessage = "保存失败";
						resultHandler.obtainMessage(1, resultMessage).sendToTarget();
						
					}
	
					@Override
					public void onError(Response httpResponse) {
						resultMessage = "保存失败";
						resultHandler.obtainMessage(1, resultMessage).sendToTarget();
						
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Checks fields in a fixed order and toasts only the first failure, returning false; for
	 * example, an empty recipient and an invalid phone show just the recipient hint. The region
	 * check fails only when stored province, stored city, picked province and picked city are all
	 * empty.
	 */
	private boolean validateInput() {
		String recipient = recipientEdit.getText().toString().trim();
		String tel = telEdit.getText().toString().trim();
		String detail = detailEdit.getText().toString().trim();
		String hint = "";
		if (NetworkUtils.isEmpty(recipient)) {
			hint = "收件人不可为空";
		}else if (NetworkUtils.isEmpty(tel)) {
			hint = "手机号码不可为空";
		}else if (!NetworkUtils.isPhoneNumber(tel)) {
			hint = "手机号码格式不正确";
		}else if (NetworkUtils.isEmpty(addressMail.lx_pname) 
				&&NetworkUtils.isEmpty(addressMail.lx_cname)
				&&NetworkUtils.isEmpty(province)
				&&NetworkUtils.isEmpty(city)) {
			hint = "所在地区不可为空";
		}else if (NetworkUtils.isEmpty(detail)) {
			hint = "详细地址不可为空";
		} else {
			return true;
		}
		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
		return false;
	}
	
	
    /**
     * Each label gets a red leading asterisk through a span over index 0 to 1; each input shows
     * the stored addressMail value, or a hint when that value is empty.
     */
    void initViews(){
    	TextView recipientTxt = (TextView) this.findViewById(R.id.txt_recipient);
    	SpannableString recipientStr=new SpannableString("*收件人    ");  
    	recipientStr.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
    	recipientTxt.setText(recipientStr);  
    	recipientEdit = (EditText) this.findViewById(R.id.edit_recipient);
    	if(NetworkUtils.isEmpty(addressMail.lx_name)){
    		recipientEdit.setHint("请输入收件人");
    	}else{
    		recipientEdit.setText(addressMail.lx_name);
    	}
    	TextView telTxt = (TextView) this.findViewById(R.id.txt_tel);
    	SpannableString telStr=new SpannableString("*手机号码");  
    	telStr.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
    	telTxt.setText(telStr);  
    	telEdit = (EditText) this.findViewById(R.id.edit_tel);
    	if(NetworkUtils.isEmpty(addressMail.lx_tel)){
    		telEdit.setHint("请输入联系电话");
    	}else{
    		telEdit.setText(addressMail.lx_tel);
    	}
    	TextView addressTxt = (TextView) this.findViewById(R.id.txt_address);
    	SpannableString addressStr=new SpannableString("*所在地区");  
    	addressStr.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
    	addressTxt.setText(addressStr);  
    	addressArea = (TextView) this.findViewById(R.id.txt_address1);
    	if(NetworkUtils.isEmpty(addressMail.lx_pname)){
    		addressArea.setHint("请选择所在地区");
    	}else{
    		addressArea.setText(addressMail.lx_pname+" "+addressMail.lx_cname);
    	}
    	addressArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1003 is used both as request code and as the result code expected back
				Intent intent=new Intent(EditAddressMail.this,ProvinceSelectActivity.class);
				intent.putExtra("requestCode", 1003);
				startActivityForResult(intent, 1003);
			}
		});
    	
    	TextView detailTxt = (TextView) this.findViewById(R.id.txt_address_detail);
    	SpannableString detailStr=new SpannableString("*详细地址");  
    	detailStr.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
    	detailTxt.setText(detailStr);  
    	detailEdit = (EditText) this.findViewById(R.id.edit_address_detail);
    	if(NetworkUtils.isEmpty(addressMail.lx_address)){
    		detailEdit.setHint("请输入详细地址");
    	}else{
    		detailEdit.setText(addressMail.lx_address);
    	}
    	
    	Button saveBtn = (Button) this.findViewById(R.id.btn_save);
    	saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					try {
						// Submission leaves the UI thread; its outcome comes back only through
						// resultHandler.
						new Thread(submitRunnable).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a reply carrying both codes 1003 is taken; the picked values then override
		// addressMail's region in validation and submit.
		if (requestCode == 1003 && resultCode == 1003) {
			province=intent.getStringExtra("province");
			city=intent.getStringExtra("city");
			addressArea.setText(province+" "+city);
		}
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editaddressmail);
        
        addressMail = (AddressMail) getIntent().getSerializableExtra("edit_address_mail");
        userId = getIntent().getStringExtra("uid");
        // Set to empty strings before initViews so no region counts as picked until
        // onActivityResult supplies one.
        province="";
		city="";
        
        initViews();
    }
}
