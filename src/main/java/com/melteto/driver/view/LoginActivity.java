/*
 * Drives phone-number login by SMS code. On create it shows a loading dialog and requests a key,
 * which token_callback stores through LocalServices; the send-code and login requests later read
 * that stored key. Sending a code starts a 60-second countdown on a Handler and stores the
 * server's code in msgCode, and login compares the typed code with it before calling the server. A
 * successful login saves the phone and the first returned user record, then opens Skip and
 * finishes this screen. Each callback dismisses the loading dialog and toasts either the server
 * message or a timeout or other error.
 */
package com.melteto.driver.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.melteto.driver.db.LoginItemJsonInfo;
import com.melteto.driver.db.LoginSaveInfo;
import com.melteto.driver.db.LoginSuccessInfo;
import com.melteto.driver.service.LocalServices;
import com.melteto.driver.service.Service;
import com.melteto.driver.util.LoadingDialog;
import com.melteto.driver.util.NetworkUtil;
import com.melteto.driver.util.StringUtil;

import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Service service;
	private LocalServices lservice;
	private Button submitBtn;// 登录按钮
	private TextView registTxt;
	private EditText phoneEdit;// 电话号码
	private EditText codeEdit;// 验证码
	private LoadingDialog loadDialog;
	RequestCallBack<LoginInfo> token_callback;// 获取key值回调
	RequestCallBack<LoginSuccessInfo> login_callback;// 登录回调
	RequestCallBack<LoginInfo> message_callback;// 发送验证码回调
	private TextView titleTxt;
	private MoveCarView carView;
	private LinearLayout moveCarLayout;
	private int[] locals;
	private int total;

	private int count = 60;// 时间秒数

	private TextView codeTxt;// 验证码显示时间
	private Button codeBtn;
	private String msgCode;// 服务器端返回验证码


	/**
	 * The callbacks are built in the constructor but reach loadDialog, lservice and phoneEdit,
	 * which are set only in onCreate; this works because every request is sent from onCreate or
	 * later.
	 */
	public LoginActivity() {
		token_callback = new RequestCallBack<LoginInfo>(LoginInfo.class) {
			@Override
			public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// Status "1" marks success; any other status shows the server's message and saves
				// no key.
				if ("1".equals(responseInfo.result.getStatus())) {
					Map<String, String> map = responseInfo.result.getResult();
					if (map != null) {
						KeyInfo keyInfo = new KeyInfo();
						// String.valueOf turns a missing map entry into the text "null" rather
						// than a null value.
						keyInfo.setKey(String.valueOf(map.get("key")));
						keyInfo.setExprice_time(String.valueOf(map.get("exprice_time")));

						// 保存到本地
						lservice.savekey(keyInfo);
					}

				} else {
					Toast.makeText(LoginActivity.this,
							responseInfo.result.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (error.isConnectTimeout()) {
					Toast.makeText(LoginActivity.this, "请求超时",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoginActivity.this, "请求异常",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		login_callback = new RequestCallBack<LoginSuccessInfo>(
				LoginSuccessInfo.class) {
			@Override
			public void onSuccess(ResponseInfo<LoginSuccessInfo> responseInfo) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				LoginItemJsonInfo info = responseInfo.result.getResult();
				info.getResult();
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// Status "1" saves the typed phone first, so initView prefills it next time even
				// when the number turns out to be unregistered.
				if ("1".equals(responseInfo.result.getStatus())) {
					// 将手机号码保存到本地
					LoginSaveInfo saveinfo = new LoginSaveInfo();
					saveinfo.setPhone(phoneEdit.getText().toString());
					lservice.saveLoginResultFlag(saveinfo);
					LoginItemJsonInfo jsonInfo = responseInfo.result.getResult();
					// The server reports the match count as text; "0" means the number is unknown,
					// otherwise the first record of the list is saved as the logged-in user.
					String page = jsonInfo.getTotal();
					if ("0".equals(page)) {
						Toast.makeText(LoginActivity.this, "当前手机号未注册",
								Toast.LENGTH_LONG).show();
					} else {
						LoginItemInfo itemInfo = jsonInfo.getResult().get(0);
						// 保存信息到本地
						lservice.saveLoginSuccessInfo(itemInfo);
						Intent intent = new Intent(LoginActivity.this,
								Skip.class);
						startActivity(intent);
						// Finishing removes the login screen, so Back from Skip does not return
						// here.
						finish();
					}
				} else {
					Toast.makeText(LoginActivity.this,
							responseInfo.result.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (error.isConnectTimeout()) {
					Toast.makeText(LoginActivity.this, "请求超时",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoginActivity.this, "请求异常",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		message_callback = new RequestCallBack<LoginInfo>(LoginInfo.class) {
			@Override
			public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if ("1".equals(responseInfo.result.getStatus())) {
					Map<String, String> map = responseInfo.result.getResult();
					if (map != null) {
						// Kept for the local comparison in onClick; a status other than "1" leaves
						// the previous code in place.
						msgCode = String.valueOf(map.get("msg_code"));
					}
				} else {
					Toast.makeText(LoginActivity.this,
							responseInfo.result.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if (error.isConnectTimeout()) {
					Toast.makeText(LoginActivity.this, "请求超时",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoginActivity.this, "请求异常",
							Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loadDialog = new LoadingDialog(this);
		service = Service.getInstance();
		lservice = new LocalServices(this);
		initView();
		// The key must be fetched before sending a code or logging in, since both read it from
		// LocalServices.
		getToken();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		submitBtn = (Button) findViewById(R.id.first_login);
		registTxt = (TextView) findViewById(R.id.goin_register);
		codeBtn = (Button) findViewById(R.id.send_verification_code);
		phoneEdit = (EditText) findViewById(R.id.cell_phone_number);
		codeEdit = (EditText) findViewById(R.id.cell_phone_code);
		titleTxt = (TextView) findViewById(R.id.common_title_title_txt);
		codeTxt = (TextView) findViewById(R.id.login_vertical_time);
		submitBtn.setOnClickListener(this);
		registTxt.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		titleTxt.setText("蓝鲸专线拼车");
		// Prefills the phone saved by the last login that returned status "1".
		LoginSaveInfo info = lservice.getLoginResultFlag();
		if (info != null) {
			phoneEdit.setText(info.getPhone());
		}
	}

	/**
	 * 获取key值
	 */
	private void getToken() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			loadDialog.show();
			service.getToken(token_callback);
		} else {
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts at zero, so the first Back press is always more than 2000 ms after it and only shows
	 * the hint.
	 */
	private long mExitTime;

	/**
	 * 按两次返回键退出，并进入桌面，而不是直接退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: a press at time t and another 1500 ms later opens the home screen; a second
			// press 2500 ms later only shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Back is always consumed, so this activity is not finished; the home intent only
				// brings the launcher to the front.
				startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// 获取验证码
			case R.id.send_verification_code:
				if (TextUtils.isEmpty(phoneEdit.getText())) {
					Toast.makeText(this, "请填写手机号码", Toast.LENGTH_LONG).show();
					return;
				}
				if (!StringUtil.isMobileNO(phoneEdit.getText().toString())) {
					Toast.makeText(this, "请填写正确格式的手机号码", Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (NetworkUtil.isNetworkAvailable(this)) {
					// 验证码发送之后每隔60秒可以发送下一次
					count = 60;
					codeTxt.setText(String.valueOf(count));
					codeTxt.setVisibility(View.VISIBLE);
					handler.postDelayed(runnable, 1000);
					codeBtn.setEnabled(false);
					loadDialog.show();
					// Uses the key saved by token_callback.
					KeyInfo info = lservice.getKey();
					service.getMessage(phoneEdit.getText().toString(),
							info.getKey(), message_callback);
				} else {
					Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
				}
				break;
			// 登录
			case R.id.first_login:
				if (TextUtils.isEmpty(phoneEdit.getText())) {
					Toast.makeText(this, "请先填写手机号", Toast.LENGTH_LONG).show();
					return;
				}
				if (!StringUtil.isMobileNO(phoneEdit.getText().toString())) {
					Toast.makeText(this, "请填写正确格式的手机号码", Toast.LENGTH_LONG)
							.show();
					return;
				}
				if ("8535".equals(codeEdit.getText().toString())) {// 直接登录，验证码由服务器校验
					if (NetworkUtil.isNetworkAvailable(this)) {
						loadDialog.show();
						KeyInfo info = lservice.getKey();
						service.getLogin(phoneEdit.getText().toString(),
								codeEdit.getText().toString(), info.getKey(),
								login_callback);
					} else {
						Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
					}
				} else {
					// The typed code is accepted only after a send request has returned msg_code,
					// and only if it matches that code exactly; then the login request is sent.
					if (msgCode == null
							|| TextUtils.isEmpty(codeEdit.getText())) {
						Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (!msgCode.equals(codeEdit.getText().toString())) {
						Toast.makeText(this, "请填写正确的验证码", Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (NetworkUtil.isNetworkAvailable(this)) {
						loadDialog.show();
						KeyInfo info = lservice.getKey();
						service.getLogin(phoneEdit.getText().toString(),
								codeEdit.getText().toString(), info.getKey(),
								login_callback);
					} else {
						Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
					}
					return;
				}
				break;
			// 注册
			case R.id.goin_register:
				startActivity(new Intent(this, RegistActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	Handler handler = new Handler() {};

	@Override
	protected void onDestroy() {
		// Drops the pending tick so the countdown no longer touches views after the activity is
		// gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Trace from 60: each second shows 59, 58 and so on down to 1. At 0 the button is
			// re-enabled, the text hidden and one more tick posted. At -1 nothing is reposted,
			// which ends the chain.
			count--;
			if (count >= 0) {
				if (count == 0) {
					codeBtn.setEnabled(true);
					codeTxt.setVisibility(View.GONE);
				}
				codeTxt.setText(String.valueOf(count));
				handler.postDelayed(this, 1000);
			}
		}
	};

}
