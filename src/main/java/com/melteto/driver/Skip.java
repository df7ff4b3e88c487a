/*
 * Shows the logged-in driver's vehicle and route details from the server and decides which working
 * screen the driver enters next. onCreate checks for a stored login, then getData asks the server
 * for car line info using the stored id, status and key. callback fills the views, may offer an
 * app update, and stores the route's driver id and line id. Two status codes send control through
 * getToken and token_callback, which save a new key and call getData again. The single button's
 * label acts as the screen's state. Updates are downloaded on a worker thread, checked against the
 * installed app's signatures, then handed to the installer.
 */
package com.melteto.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melteto.driver.core.DbUtils;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.CarLineJson;
import com.melteto.driver.db.CarLineJsonInfo;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.dialog.CommonProgressDialog;
import com.melteto.driver.service.LocalServices;
import com.melteto.driver.service.Service;
import com.melteto.driver.util.NetworkUtil;
import com.melteto.driver.view.CommonAlertDialog;
import com.melteto.driver.view.LoginActivity;
import com.melteto.driver.view.RefreshableView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class Skip extends Activity implements View.OnClickListener{

	private TextView text_name,text_no,text_luxian,text_stat,text_end,titleTxt,text_phone,text_intnet;
	private TextView text_ssxl,text_zw,text_hend,text_01,text_02,text_03,text_04,text_07,text_08,text_09,text_10;
	private TextView text_name123,text_phone123,text_content;
	private Service service;
	/**
	 * Set from the route's line_type on a successful load and read by onClick to pick the next
	 * screen; it stays null until then.
	 */
	String line_type;
	private Button btn_yunxing;
	private ImageView iv_head;
	private ProgressBar probar;
	private LocalServices lservice;
	RefreshableView refreshableView;
	DbUtils db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.light_blue_inside_circle);
		setContentView(R.layout.skip);
		// Views must be bound before getData runs, because the request callbacks write straight
		// into these fields.
		initView();
		lservice = new LocalServices(this);
		LoginItemInfo info=lservice.getLoginItemInfo();
		// With no stored login the driver is sent to the login screen; otherwise the shared
		// Service instance is fetched before the first request that needs it.
		if(info==null){
			Intent intent=new Intent(Skip.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			service = Service.getInstance();
			getData();
		}
		titleTxt.setText("个人信息");

		btn_yunxing.setOnClickListener(this);

		// Long press on the head image offers logout; returning false leaves the event unconsumed.
		iv_head.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialog();
				return false;
			}
		});

	}

	// 设置半透明状态栏
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}


	/**
	 * Only reached from callback on the two retry status codes; the answer arrives in
	 * token_callback.
	 */
	private void getToken( ){
		if(NetworkUtil.isNetworkAvailable(Skip.this)){

			service.getToken(this.token_callback);

		}else{
			Toast.makeText(Skip.this, "网络异常,请检查您的网络", Toast.LENGTH_LONG).show();
		}
	}

	private  void getData( ){
		if(NetworkUtil.isNetworkAvailable(Skip.this)){
			KeyInfo info=lservice.getKey();
			LoginItemInfo loginInfo=lservice.getLoginItemInfo();
			// An empty or null stored id cannot identify the driver, so the stored login is
			// abandoned for a fresh login instead of sending the request.
			if(loginInfo.getId()!=null&&!"".equals(loginInfo.getId())){
				service.getCarLineInfo(loginInfo.getId(), loginInfo.getStatus(), info.getKey(), this.callback);
			}else{
				Toast.makeText(Skip.this, "账号错误！请重新登录", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(Skip.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}

		}else{
			Toast.makeText(Skip.this, "网络异常,请检查您的网络", Toast.LENGTH_LONG).show();
			// Setting the label to the reload text makes the next button tap call getData again.
			btn_yunxing.setText("重新加载");
		}

	}
	@SuppressLint("ShowToast") RequestCallBack<CarLineJson> callback=new RequestCallBack<CarLineJson>(CarLineJson.class) {
		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {
			probar.setVisibility(View.GONE);
			// Status "1" is the only success; a null result falls through to the generic error
			// branch below.
			if(responseInfo.result!=null&&"1".equals(responseInfo.result.getStatus())){
				CarLineJsonInfo json=responseInfo.result.getResult();
				// A missing payload or a total of "0" shows the waiting-for-review layout instead
				// of route details.
				if(json!=null&&!"0".equals(json.getTotal())){

					// Only the first app_info entry is checked, and any plain string difference
					// triggers the dialog, so installed "1.3" against server "1.2" prompts just as
					// "1.2" against "1.3" does. A failure to read the installed version is caught
					// so the route fields still fill.
					if(json.getApp_info().size()>0){
						Map<String,String> app_info=json.getApp_info().get(0);
						try {
							String version=getVersionName();
							if(!version.equals(app_info.get("app_version"))){
								showUpdataDialog(app_info.get("app_forced"),app_info.get("app_version"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// Only the first route entry is displayed.
					if(json.getResult().size()>0){
						Map<String, String> routeMap = json.getResult().get(0);
						text_name.setText(routeMap.get("car_title"));
						text_no.setText(routeMap.get("car_no"));
						text_luxian.setText(routeMap.get("title"));
						text_stat.setText(routeMap.get("start_site"));
						text_end.setText(routeMap.get("end_site"));
						text_zw.setText(routeMap.get("car_seat_num")+"座");
						// line_type "1" and "2" set the line label; any other value leaves the
						// label as the layout had it.
						if("1".equals(routeMap.get("line_type"))){
							text_ssxl.setText("市内线");
						}else if("2".equals(routeMap.get("line_type"))){
							text_ssxl.setText("城际线");
						}
						line_type=routeMap.get("line_type");
						lservice = new LocalServices(Skip.this);
						DbUtils dbu = DbUtils.create(Skip.this);
						SQLiteDatabase db = dbu.getDatabase();
						// The update has no WHERE clause, so every row of the login table gets the
						// route's car_driver_id as _id before the login info is read back below.
						db.execSQL("update com_melteto_driver_db_LoginItemInfo set _id =?",new Object[]{routeMap.get("car_driver_id")});
				       // Static field, so the line id is visible to MainActivity once this screen
				       // finishes.
				       MainActivity.line_id=routeMap.get("line_id");
				    //设置姓名手机号
						LoginItemInfo info=lservice.getLoginItemInfo();
						text_name123.setText(info.getName());
						text_phone123.setText(info.getTel());



						// onClick compares against this exact label to allow moving on.
						btn_yunxing.setText("确认信息");
						btn_yunxing.setBackgroundResource(R.drawable.btn_cxjz);
					}

				}else{
					// The row labels are rewritten so the same views show the stored login's ID,
					// phone, name and ID-card number. The button is disabled and no
					// route-dependent label is set, so no navigation happens from this state.
					text_content.setText("");
					LoginItemInfo info=lservice.getLoginItemInfo();
					text_hend.setText("请等待车辆审核");
					text_hend.setVisibility(View.VISIBLE);
					text_name.setText("");
					text_no.setText(info.getId());
					text_luxian.setText(info.getTel());
					text_stat.setText(info.getName());
					text_end.setText(info.getIdno());
					text_zw.setText("");
					text_01.setText("ID：");
					text_02.setText("手机：");
					text_03.setText("名字：");
					text_04.setText("身份证：");
					text_07.setText("");
					text_08.setText("");
					text_09.setText("");
					text_10.setText("");
					btn_yunxing.setEnabled(false);
					btn_yunxing.setBackgroundResource(R.drawable.btn_endtext);
					iv_head.setVisibility(View.GONE);
				}
			}else if(responseInfo.result!=null&&("40001".equals(responseInfo.result.getStatus())||"40006".equals(responseInfo.result.getStatus()))){
				// Each token refresh answered with status "1" calls getData again, so these codes
				// loop back through this callback.
				getToken();
			}else{
				Toast.makeText(Skip.this, responseInfo.result!=null?responseInfo.result.getMessage():"请求异常", Toast.LENGTH_LONG).show();
				btn_yunxing.setText("重新加载");
				btn_yunxing.setBackgroundResource(R.drawable.btn_selector);
			}

			// Runs after every branch above, so the device model and network type show even on
			// error.
			String phone=getInfo();
			text_phone.setText(phone);
			showNetworkType(Skip.this);

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Both branches hide the spinner and switch the button to reload; only the toast text
			// differs.
			if (error.isConnectTimeout()) {
				Toast.makeText(Skip.this, "请求超时", Toast.LENGTH_LONG).show();
				probar.setVisibility(View.GONE);
				btn_yunxing.setText("重新加载");
				btn_yunxing.setBackgroundResource(R.drawable.btn_selector);
			} else {
				Toast.makeText(Skip.this, "请求异常", Toast.LENGTH_LONG).show();
				probar.setVisibility(View.GONE);
				btn_yunxing.setText("重新加载");
				btn_yunxing.setBackgroundResource(R.drawable.btn_selector);

			}

		}

	};

	RequestCallBack<LoginInfo> token_callback=new RequestCallBack<LoginInfo>(LoginInfo.class) {
		@Override
		public void onFailure(HttpException error, String msg) {
			if (error.isConnectTimeout()) {
				Toast.makeText(Skip.this, "请求超时", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(Skip.this, "请求异常", Toast.LENGTH_LONG).show();
			}
			btn_yunxing.setText("重新加载");
			btn_yunxing.setBackgroundResource(R.drawable.btn_selector);
		}

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			// Here result is dereferenced without a null check, unlike in callback.
			if("1".equals(responseInfo.result.getStatus())){
				Map<String, String> map=responseInfo.result.getResult();
				if(map!=null){
					KeyInfo info=new KeyInfo();
					// Concatenating with "" turns a missing value into the text "null" rather than
					// a null field.
					info.setKey(map.get("key")+"");
					info.setExprice_time(map.get("exprice_time")+"");
					lservice.savekey(info);
				}
				// getData is retried even when no map came back, reusing whatever key is already
				// stored.
				getData();
			}else{
				Toast.makeText(Skip.this, responseInfo.result.getMessage(), Toast.LENGTH_LONG).show();
				btn_yunxing.setText("重新加载");
				btn_yunxing.setBackgroundResource(R.drawable.btn_selector);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shown in text_phone after each successful response.
	 */
	public static String getInfo() {
		//手机型号
		//返回 String 类型
		return Build.MODEL;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and the event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode,event);
	}

	public void showNetworkType(Context context){
		ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		// No active network shows the error text; network types other than Wi-Fi and mobile get a
		// generic label.
		if (mNetworkInfo != null) {

			if(mNetworkInfo.getType()==ConnectivityManager.TYPE_WIFI){
				text_intnet.setText("WIFI");
			}else if(mNetworkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
				text_intnet.setText("移动网络");
			}else {
				text_intnet.setText("可用的网络");
			}



		}else{
			text_intnet.setText("网络异常,请检查您的网络");
		}
	}

	private void initView() {
		text_content=(TextView) findViewById(R.id.text_content);
		btn_yunxing=(Button)findViewById(R.id.btn_yunxing);
		text_name=(TextView) findViewById(R.id.text_name);
		text_no=(TextView) findViewById(R.id.text_no);
		text_luxian=(TextView)findViewById(R.id.text_xianlu);
		text_stat=(TextView)findViewById(R.id.text_state);
		text_end=(TextView)findViewById(R.id.text_end);
		titleTxt= (TextView) findViewById(R.id.common_title_title_txt);
		text_phone=(TextView)findViewById(R.id.text_phone);
		text_intnet=(TextView)findViewById(R.id.text_intnet);
		text_ssxl=(TextView)findViewById(R.id.text_ssxl);
		text_zw=(TextView)findViewById(R.id.text_zuowei);
		text_hend=(TextView)findViewById(R.id.text_hend);

		text_01=(TextView)findViewById(R.id.text_01);
		text_02=(TextView)findViewById(R.id.text_02);
		text_03=(TextView)findViewById(R.id.text_03);
		text_04=(TextView)findViewById(R.id.text_04);
		text_07=(TextView)findViewById(R.id.text_07);
		text_08=(TextView)findViewById(R.id.text_08);
		text_09=(TextView)findViewById(R.id.text_09);
		text_10=(TextView)findViewById(R.id.text_10);
		text_name123=(TextView)findViewById(R.id.text_name123);
		text_phone123=(TextView)findViewById(R.id.text_phone123);
		iv_head=(ImageView)findViewById(R.id.iv_hend);
		//加载进度条
		probar=(ProgressBar)findViewById(R.id.probar_xinxi);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_yunxing:
				// Every tap checks connectivity first; offline forces the reload state.
				if(NetworkUtil.isNetworkAvailable(Skip.this)){
				if(btn_yunxing.getText().equals("确认信息")){
					// "0" and "1" both go to MainActivity with the login extra, "2" to
					// IntercityActivity; anything else, including null before a load, falls back
					// to reload.
					if("1".equals(line_type)||"0".equals(line_type)){
						Intent intent=new Intent(Skip.this,MainActivity.class);
						intent.putExtra("login","login");
						startActivity(intent);
						finish();
					}else if ("2".equals(line_type)){
						Intent intent=new Intent(Skip.this,IntercityActivity.class);
						startActivity(intent);
						finish();
					}
					else{
						Toast.makeText(Skip.this, "没有检查到您的线路！", Toast.LENGTH_LONG).show();
						btn_yunxing.setText("重新加载");
						btn_yunxing.setBackgroundResource(R.drawable.btn_selector);
					}


				}else{
					// A label that is neither known text, such as the layout's initial one, makes
					// the tap do nothing.
					if(btn_yunxing.getText().equals("重新加载")){
						getData();
					}

				}

				}else{
					Toast.makeText(Skip.this, "网络异常,请检查您的网络", Toast.LENGTH_LONG).show();
					btn_yunxing.setText("重新加载");
					btn_yunxing.setBackgroundResource(R.drawable.btn_selector);
				}
				break;
		default:
		   break;

		}

	}

	private String getVersionName() throws Exception
	{
		PackageManager packageManager =getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}
	protected void showUpdataDialog(String app_forced, final String version)
	{
		final UpdateDialog ud=new UpdateDialog(this);
		ud.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				downLoadApk(version);
				ud.dismiss();

			}
		});
		ud.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				ud.dismiss();

			}
		});
		ud.show();
		WindowManager.LayoutParams params = ud.getWindow().getAttributes();

		Resources resources = Skip.this.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;

		// The dialog is made 80% of screen width, e.g. 1080 px gives 864; it is applied after show
		// so the window exists.
		params.width = (int) (width * 0.8);

		ud.getWindow().setAttributes(params);



	}
	protected void downLoadApk(final String version)
	{
		final CommonProgressDialog pd = new CommonProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// Network and file work runs off the UI thread; failures are reported through
		// updateFailed, which switches back to it.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The file name embeds the server's version string after "_V".
					File file = getFileFromServer("http://downloads.example/apk/weiwei.driver.android_V"+version+".apk", pd);
					sleep(1000);
					// Only an archive whose signers match the installed app is installed; any
					// other file is deleted.
					if (hasSameSigner(file)) {
						installApk(file);
					} else {
						if (file != null) {
							file.delete();
						}
						updateFailed();
					}
					pd.dismiss();
				}
				catch (Exception e)
				{
					pd.dismiss();
					e.printStackTrace();
					updateFailed();
				}
			}
		}.start();
	}

	// 更新未能安装时告知用户
	private void updateFailed() {
		// Posted to the UI thread because the download thread calls this and toasts need the main
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Skip.this, "更新失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	public static File getFileFromServer(String path, CommonProgressDialog pd) throws Exception
	{
		// Without mounted external storage it returns null, which hasSameSigner then rejects as a
		// failed update.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url .openConnection();
			try {
				conn.setConnectTimeout(5 * 1000);
				// The dialog's maximum is the server-reported length, which HttpURLConnection
				// gives as -1 when unknown.
				pd.setMax(conn.getContentLength()); // 获取到文件的大小
				InputStream is = conn.getInputStream();
				// Always the same file in the storage root, so each download overwrites the
				// previous one.
				File file = new File(Environment.getExternalStorageDirectory(),"updata.apk");
				FileOutputStream fos = new FileOutputStream(file); BufferedInputStream bis = new BufferedInputStream(is); byte[] buffer = new byte[1024];
				try {
					int len;
					// Progress is the running byte total, e.g. reads of 1024, 1024 and 500 bytes
					// report 1024, 2048, 2548.
					int total = 0; while ((len = bis.read(buffer)) != -1)
					{
						fos.write(buffer, 0, len); total += len;
						pd.setProgress(total);
					}
				} finally {
					fos.close();
					bis.close();
					is.close();
				}
				return file;
			} finally {
				conn.disconnect();
			}
		}
		else
		{
			return null;
		}
	}

	private boolean hasSameSigner(File file)
	{
		// Any missing archive, unreadable archive, empty signer list or different package name is
		// rejected before signatures are compared.
		if (file == null || !file.exists()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores signer order and duplicates; one differing signature makes
			// the sets unequal.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void installApk(File file)
	{
		Intent intent = new Intent(); // 执行动作
		intent.setAction(Intent.ACTION_VIEW); // 执行的数据类型
		// A file URI with the package-archive MIME type opens the system installer; this screen
		// then finishes.
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent); finish();

	}

	/**
	 * Confirming clears the stored login before opening the login screen, so onCreate will not
	 * skip login next time.
	 */
	private void showDialog() {

		dialog = new CommonAlertDialog(this);
		dialog.show();
		dialog.setText("提示", "是否注销登录并退出", "确定", "取消");
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lservice.clearLoginItemInfo();
				dialog.dismiss();
				Intent intent=new Intent(Skip.this, LoginActivity.class);
				startActivity(intent);
				finish();


			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Holds the latest dialog so its own listeners can dismiss it; each long press replaces it.
	 */
	private CommonAlertDialog dialog = null;

}
