/*
 * Collects a driver's registration details, requests an SMS verification code and submits the
 * registration. onCreate builds the loading dialog, the shared Service and LocalServices, then
 * binds views. onClick sends each tap to the date picker, the code request or the submit path. A
 * code request starts a 60-second countdown on the handler and stores the server's code in
 * msgCode, which isCheckData later compares with what the user typed. Both network calls read a
 * key from local storage and answer through callbacks that dismiss the loading dialog; a
 * successful registration saves the phone and returned id locally and opens Skip.
 */
package com.melteto.driver.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melteto.driver.R;
import com.melteto.driver.Skip;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.db.LoginSaveInfo;
import com.melteto.driver.db.RegistRequest;
import com.melteto.driver.service.LocalServices;
import com.melteto.driver.service.Service;
import com.melteto.driver.util.LoadingDialog;
import com.melteto.driver.util.NetworkUtil;
import com.melteto.driver.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * @Description:注册页面
 */
public class RegistActivity extends Activity implements View.OnClickListener{
	private TextView titleTxt;
	// 姓名
	private EditText nameEdit;
	// 身份证号
	private EditText idCardEdit;
	// 驾驶证领取时间
	private TextView timeTxt;
	// 手机号
	private EditText phoneEdit;
	// 验证码
	private EditText codeEdit;
	// 完成注册
	private Button registBtn;
	// 验证码按钮
	private Button codeBtn;
	// loading框
	private LoadingDialog loadDialog;
	// 数据交互
	private Service service;
	// 验证码倒计时
	private int count = 60;
	private TextView codeTxt;
	/**
	 * Null until a code request succeeds; isCheckData blocks submission while it is null and
	 * requires the typed code to equal it exactly.
	 */
	private String msgCode;
	// 本地存储服务
	private LocalServices lservice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		loadDialog = new LoadingDialog(this);
		service = Service.getInstance();
		lservice = new LocalServices(this);
		// initView must run after setContentView, because findViewById only finds views in the
		// inflated layout.
		initView();
	}

	/**
	 * Formats the picked date for timeTxt, whose text is later sent unchanged as the registration
	 * date.
	 */
	SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Starts at today and keeps the last picked value, so reopening the dialog starts from the
	 * previous choice.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	// 得到服务器返回的短信验证码
	RequestCallBack<LoginInfo> message_callback = new RequestCallBack<LoginInfo>(
			LoginInfo.class) {
 
		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			// Closes the dialog shown by onClick before the result is inspected, so it closes on
			// both outcomes.
			if (loadDialog != null && loadDialog.isShowing())
				loadDialog.dismiss();
			// Only status "1" stores msg_code; otherwise the server message is shown and msgCode
			// keeps whatever value it had before.
			if ("1".equals(responseInfo.result.getStatus())) {
				Map<String, String> map = responseInfo.result.getResult();
				if (map != null) {
					msgCode = "" + map.get("msg_code");
				}
			} else {
				Toast.makeText(RegistActivity.this, responseInfo.result.getMessage(),
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (loadDialog != null && loadDialog.isShowing())
				loadDialog.dismiss();
			if (error.isConnectTimeout())
				Toast.makeText(RegistActivity.this, "请求超时",
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(RegistActivity.this, "请求超时",
						Toast.LENGTH_LONG).show();
		}
	};

	// 完成注册
	RequestCallBack<LoginInfo> regist_callback = new RequestCallBack<LoginInfo>(
			LoginInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			if (loadDialog != null && loadDialog.isShowing())
				loadDialog.dismiss();
			// On success the phone and the server-returned id are both persisted before the next
			// screen starts, and finish removes this screen from the back stack.
			if ("1".equals(responseInfo.result.getStatus())) {
				LoginSaveInfo info = new LoginSaveInfo();
				info.setPhone(phoneEdit.getText().toString());
				lservice.saveLoginResultFlag(info);
				
				LoginItemInfo itemInfo = new LoginItemInfo();
				itemInfo.setId(responseInfo.result.getResult().get("id"));
				lservice.saveLoginSuccessInfo(itemInfo);
				
				Intent intent = new Intent(RegistActivity.this,
						Skip.class);
				intent.putExtra("login", "login");
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(RegistActivity.this, responseInfo.result.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (loadDialog != null && loadDialog.isShowing())
				loadDialog.dismiss();
			if (error.isConnectTimeout())
				Toast.makeText(RegistActivity.this, "请求超时",
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(RegistActivity.this, "请求超时",
						Toast.LENGTH_LONG).show();
		}
	};

	private void upDateDate() {
		timeTxt.setText(fmtDate.format(dateAndTime.getTime()));
	}

	private void initView() {
		nameEdit = (EditText) findViewById(R.id.register_name);
		idCardEdit = (EditText) findViewById(R.id.register_id_card_number);
		timeTxt = (TextView) findViewById(R.id.driving_license_time);
		phoneEdit = (EditText) findViewById(R.id.register_cell_phone_number);
		codeEdit = (EditText) findViewById(R.id.register_cell_code_number);
		registBtn = (Button) findViewById(R.id.finish_register);
		codeBtn = (Button) findViewById(R.id.register_send_verification_code);
		titleTxt = (TextView) findViewById(R.id.common_title_title_txt);
		codeTxt = (TextView) findViewById(R.id.login_vertical_time);
		
		registBtn.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		timeTxt.setOnClickListener(this);
		titleTxt.setText("位位-专线拼车");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driving_license_time:
			DatePickerDialog dateDlg = new DatePickerDialog(
					RegistActivity.this, dateSetListener,
					dateAndTime.get(Calendar.YEAR), dateAndTime
							.get(Calendar.MONTH), dateAndTime
							.get(Calendar.DAY_OF_MONTH));
			dateDlg.show();
			break;
		case R.id.register_send_verification_code:
			// The phone number is checked for emptiness and then for format before any network
			// work, so no countdown starts on bad input.
			if (TextUtils.isEmpty(phoneEdit.getText())) {
				Toast.makeText(RegistActivity.this, "请先填写手机号",
						Toast.LENGTH_LONG).show();
			} else if (!StringUtil.isMobileNO(phoneEdit.getText()
					.toString())) {
				Toast.makeText(RegistActivity.this, "请填写正确格式的手机号码",
						Toast.LENGTH_LONG).show();
			} else {
				if(NetworkUtil.isNetworkAvailable(RegistActivity.this)){
				// Reset to 60 and shown at once; the first tick, one second later, shows 59. The
				// countdown starts before the server answers and runs whatever the result.
				count = 60;
				codeTxt.setText(count + "");
				codeTxt.setVisibility(View.VISIBLE);
				handler.postDelayed(runnable, 1000);
				// Disabled until the runnable reaches zero, which prevents overlapping countdown
				// chains on the same handler.
				codeBtn.setEnabled(false);
				loadDialog.show();
				KeyInfo info = lservice.getKey();
				service.getMessage(phoneEdit.getText().toString(),info.getKey(),
						message_callback);
				}else{
					Toast.makeText(RegistActivity.this, "网络异常",
							Toast.LENGTH_LONG).show();
				} 
			}
			break;
			case R.id.finish_register:
				// isCheckData returns true when a check fails, so the request is sent only when it
				// returns false.
				boolean hasErr = isCheckData();
				if(!hasErr){
					if(NetworkUtil.isNetworkAvailable(RegistActivity.this)){
						loadDialog.show();
						KeyInfo info = lservice.getKey();
						// The request is built from the current field values at tap time, after
						// validation has passed on those same values.
						service.getRegist(getRegistRequest(),info.getKey(), regist_callback);
						} else{
							Toast.makeText(RegistActivity.this, "网络异常",
									Toast.LENGTH_LONG).show();
						}
				}
				break;
		}
	}
	
	private RegistRequest getRegistRequest(){
		RegistRequest request = new RegistRequest();
		request.setName(nameEdit.getText().toString());
		request.setIdCard(idCardEdit.getText().toString());
		request.setPhone(phoneEdit.getText().toString());
		request.setDate(timeTxt.getText().toString());
		request.setCode(codeEdit.getText().toString());
		return request;
		
	}
	
	/**
	 * Checks fields in screen order and stops at the first failure, showing one toast for it. With
	 * an empty name and a badly formatted phone, only the name message appears.
	 */
	private boolean isCheckData(){
		boolean flag = false;
		if(TextUtils.isEmpty(nameEdit.getText())){
			flag = true;
			Toast.makeText(RegistActivity.this, "请填写姓名",
					Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(idCardEdit.getText())){
			flag = true;
			Toast.makeText(RegistActivity.this, "请填写身份证号码",
					Toast.LENGTH_LONG).show();
		}else if(!StringUtil.isIdCard(idCardEdit.getText().toString())){
			flag = true;
			Toast.makeText(RegistActivity.this, "请填写正确的身份证号码",
					Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(timeTxt.getText())){
			flag = true;
			Toast.makeText(RegistActivity.this, "请选择初次领取驾照日期",
					Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(phoneEdit.getText())){
			flag = true;
			Toast.makeText(RegistActivity.this, "请填写手机号码",
					Toast.LENGTH_LONG).show();
		}else if(!StringUtil.isMobileNO(phoneEdit.getText().toString())){
			flag = true;
			Toast.makeText(RegistActivity.this, "请填写正确格式的手机号码",
					Toast.LENGTH_LONG).show();
		}else if(msgCode == null || TextUtils.isEmpty(codeEdit.getText())){
			flag = true;
			Toast.makeText(RegistActivity.this, "请填写验证码",
					Toast.LENGTH_LONG).show();
		}else if(!msgCode.equals(codeEdit.getText().toString())){ 
			flag = true;
			Toast.makeText(RegistActivity.this, "请填写正确的验证码",
					Toast.LENGTH_LONG).show();
		}
		return flag;
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			// DatePicker months are zero-based like Calendar.MONTH, so the value is stored without
			// adjustment.
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			upDateDate();
		}
	};

	/**
	 * Created on the main thread with no looper argument, so it binds to the main looper and
	 * posted runnables may touch views.
	 */
	Handler handler = new Handler() {
	};

	@Override
	protected void onDestroy() {
		// Removes the pending tick so the countdown cannot run against this activity's views after
		// it is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// Decrements before acting. At 0 it re-enables the button, hides the counter and still
			// reposts once. The next run makes count -1, fails the check and ends the chain, so a
			// full countdown from 60 runs 61 times.
			count--;
			if (count >= 0) {
				if (count == 0) {
					codeBtn.setEnabled(true);
					codeTxt.setVisibility(View.GONE);
				}
				codeTxt.setText(count + "");
				handler.postDelayed(this, 1000);
			}

		}
	};
}
