/*
 * Shows a driver's trip counts for the current day on up to two routes. When the view is created,
 * getData sends the login id, MainActivity.line_id, today's date and the stored key through
 * Service.getLineNum. The callback fills the two route rows and switches each row between its
 * no-data and has-data layout. token_callback saves a new key through LocalServices and then calls
 * getData again. A long press on the version label opens a dialog that clears the saved login and
 * returns to LoginActivity.
 */
package com.melteto.driver.IntercityFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melteto.driver.MainActivity;
import com.melteto.driver.R;
import com.melteto.driver.base.MyApplication;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.CarLineJson;
import com.melteto.driver.db.CarLineJsonInfo;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.service.LocalServices;
import com.melteto.driver.service.Service;
import com.melteto.driver.util.LoadingDialog;
import com.melteto.driver.util.NetworkUtil;
import com.melteto.driver.view.BaseFragment;
import com.melteto.driver.view.CommonAlertDialog;
import com.melteto.driver.view.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 里程统计Fragment
 */
@SuppressLint("ValidFragment")
public class ThirdFragment extends BaseFragment {

	/** 程序的全局变量 */
	private MyApplication app;
	/**
	 * 提示窗
	 */
	private LoadingDialog loadDialog;

	// 本地服务接口
	private LocalServices lservice;
	// 网络请求处理类
	private Service service;
	/**
	 * Root view inflated in onCreateView; the request callbacks write into the child views found
	 * inside it.
	 */
	private View view;

	// 没有数据时显示的内容
	private LinearLayout noDateLayout,noDateLayout1;
	// 有数据时的布局
	private RelativeLayout isHasDateLayout,isHasDateLayout1;

	// 顶部标题
	private TextView titleTxt;
	/**
	 * The plain fields show list entry 0 and the fields ending in 1 show list entry 1; banben
	 * holds the version label.
	 */
	private TextView startTxt, endTxt, numTxt,startTxt1,banben, endTxt1, numTxt1;
	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it.
	 */
	private CommonAlertDialog dialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every field is set here before lazyLoad runs, because getData and both callbacks use
		// lservice, service and the text views.
		app = (MyApplication) getActivity().getApplication();
		loadDialog = new LoadingDialog(getActivity());
		lservice = new LocalServices(getActivity());
		service = Service.getInstance();
		view = inflater.inflate(R.layout.distance_statistics_viewpage_three,
				null);

		noDateLayout = (LinearLayout) view
				.findViewById(R.id.distance_statistics_nodata);
		isHasDateLayout = (RelativeLayout) view
				.findViewById(R.id.distance_statistics_ishasdata);

		noDateLayout1 = (LinearLayout) view
				.findViewById(R.id.distance_statistics_nodata1);
		isHasDateLayout1 = (RelativeLayout) view
				.findViewById(R.id.distance_statistics_ishasdata1);
		startTxt = (TextView) view.findViewById(R.id.distance_kaishi);// 起点
		endTxt = (TextView) view.findViewById(R.id.distance_jeishu);// 终点
		numTxt = (TextView) view.findViewById(R.id.distance_court);// 趟次
		
		startTxt1 = (TextView) view.findViewById(R.id.distance_kaishi1);// 起点
		banben =(TextView) view.findViewById(R.id.text_bb); //版本号
		endTxt1 = (TextView) view.findViewById(R.id.distance_jeishu1);// 终点
		numTxt1 = (TextView) view.findViewById(R.id.distance_court2);// 趟次

		titleTxt = (TextView) view.findViewById(R.id.common_title_title_txt);
		titleTxt.setText("路程统计");

		// getVersion returns null if the package lookup fails, and the label then reads "Vnull".
		banben.setText("V"+getVersion());

		// 长按版本号弹出注销提示窗
		banben.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				showDialog();
				return true;
			}
		});
		
		
		// Starts the request only after every view has been found, so the callback has its
		// targets.
		lazyLoad();

		/** 如果view已经有parent，需要从parent删除，要不然会发生这个view已经有parent的错误。 */
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/** 获取版本号的方法 ***/
	public String getVersion() {
		// Stays null when getPackageInfo throws; the exception is only printed.
		String versionName = null;
		try {
			// 获取packagemanager的实例
			PackageManager manager = getActivity().getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Checks the network, then asks the server for a new key; token_callback handles the reply.
	 */
	private void getToken() {

		/** 检查网络是否可用 ***/
		boolean isnet = NetworkUtil.isNetworkAvailable(getActivity());
		if (isnet == false) {
			Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();

		} else {

			service.getToken(token_callback);
		}
	}

	/**
	 * On status "1" with a result map, saves the key and its expiry, then calls getData so the
	 * statistics request uses the new key. Status 40001 or 40006 calls getToken again, and each
	 * further such reply makes one more request. Any other status shows the server message.
	 */
	RequestCallBack<LoginInfo> token_callback = new RequestCallBack<LoginInfo>(
			LoginInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {

			if ("1".equals(responseInfo.result.getStatus())) {

				Map<String, String> map = responseInfo.result.getResult();
				if (map != null) {
					KeyInfo keyInfo = new KeyInfo();
					// Appending "" turns a missing map entry into the text "null" instead of a
					// null value.
					keyInfo.setKey(map.get("key") + "");
					keyInfo.setExprice_time(map.get("exprice_time") + "");
					lservice.savekey(keyInfo);

					getData();
				}
			} else if ("40001".equals(responseInfo.result.getStatus())
					|| "40006".equals(responseInfo.result.getStatus())) {
				getToken();
			} else {
				Toast.makeText(getActivity(), responseInfo.result.getMessage(),
						Toast.LENGTH_LONG).show();

			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

			// Both branches show the same toast, so a timeout is handled like any other failure.
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Without a network only a toast is shown and the layouts stay as they were. Otherwise the
	 * saved key and login are read from LocalServices.
	 */
	public void getData() {
		boolean isnet = NetworkUtil.isNetworkAvailable(getActivity());

		if (isnet == false) {
			Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();

		} else {

			KeyInfo keyInfo = lservice.getKey();
			LoginItemInfo loginItemInfo = lservice.getLoginItemInfo();
			// The date is sent as a four-digit year, month and day joined by hyphens, so the
			// server sees today's date with no time part.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String date = formatter.format(curDate);

			service.getLineNum(app, loginItemInfo.get_id(),
					MainActivity.line_id, date, keyInfo.getKey(), callback);
		}
	}

	/**
	 * Dismisses the loading dialog first. It then picks the layout from the list size: two or more
	 * entries fill both rows and ignore the rest, one entry fills the top row and shows the second
	 * no-data view, and an empty or null list shows both no-data views. A null result or a null
	 * carLineInfo leaves the screen unchanged.
	 */
	RequestCallBack<CarLineJson> callback = new RequestCallBack<CarLineJson>(
			CarLineJson.class) {

		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {

			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}

			if (responseInfo.result != null) {

				if ("1".equals(responseInfo.result.getStatus())) { // 数据请求成功

					CarLineJsonInfo carLineInfo = responseInfo.result
							.getResult();
					if (carLineInfo != null) {
						List<Map<String, String>> list = carLineInfo
								.getResult();
						if (list != null && list.size() >= 2) {

							noDateLayout.setVisibility(View.GONE);
							noDateLayout1.setVisibility(View.GONE);
							Map<String, String> map = list.get(0);

                            // A position of "1" shows start_site to end_site; any other value,
                            // including a missing one, swaps them. For example, start "A", end "B"
                            // and position "2" display as B to A.
                            String position=map.get("position");
							if ("1".equals(position)) {
								startTxt.setText(map.get("start_site") + "");// 起点
								endTxt.setText(map.get("end_site") + "");// 终点
							} else {
								startTxt.setText(map.get("end_site") + "");// 起点
								endTxt.setText(map.get("start_site") + "");// 终点
							}

							// A missing turnnum shows as the text "null".
							numTxt.setText(map.get("turnnum") + "");// 趟次

							Map<String, String> map2 = list.get(1);

                            String position2=map2.get("position");
							if ("1".equals(position2)) {
								startTxt1.setText(map2.get("start_site") + "");// 起点
								endTxt1.setText(map2.get("end_site") + "");// 终点
							} else {
								startTxt1.setText(map2.get("end_site") + "");// 起点
								endTxt1.setText(map2.get("start_site") + "");// 终点
							}

							numTxt1.setText(map2.get("turnnum") + "");// 趟次

							isHasDateLayout.setVisibility(View.VISIBLE);
							isHasDateLayout1.setVisibility(View.VISIBLE);

						} else if (list != null && list.size() == 1) {

							noDateLayout.setVisibility(View.GONE);
							noDateLayout1.setVisibility(View.VISIBLE);

							Map<String, String> map = list.get(0);

                            String position=map.get("position");
							if ("1".equals(position)) {
								startTxt.setText(map.get("start_site") + "");// 起点
								endTxt.setText(map.get("end_site") + "");// 终点
							} else {
								startTxt.setText(map.get("end_site") + "");// 起点
								endTxt.setText(map.get("start_site") + "");// 终点
							}

							numTxt.setText(map.get("turnnum") + "");// 趟次

							isHasDateLayout.setVisibility(View.VISIBLE);
							isHasDateLayout1.setVisibility(View.GONE);

						} else if (list == null || list.size() == 0) {
							noDateLayout.setVisibility(View.VISIBLE);
							noDateLayout1.setVisibility(View.VISIBLE);
							isHasDateLayout.setVisibility(View.GONE);
							isHasDateLayout1.setVisibility(View.GONE);
						}

					}

				} else {
					// Any status other than "1" leaves the layouts as they were and shows only the
					// server message.
					Toast.makeText(getActivity(),
							responseInfo.result.getMessage(), Toast.LENGTH_LONG)
							.show();
				}

			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}

			// A failed request always switches both rows to their no-data view before the toast.
			noDateLayout.setVisibility(View.VISIBLE);
			noDateLayout1.setVisibility(View.VISIBLE);
			isHasDateLayout.setVisibility(View.GONE);
			isHasDateLayout1.setVisibility(View.GONE);

			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
			}

		}
	};


	/**
	 * Used here only to start getData; onCreateView calls it directly.
	 */
	@Override
	protected void lazyLoad() {
		getData();
	}

	/** 提示窗 **/
	private void showDialog() {

		// Builds a new dialog on each long press and replaces the field, so the listeners act on
		// the dialog that is showing.
		dialog = new CommonAlertDialog(getActivity());
		dialog.show();
		dialog.setText("提示", "是否注销登录并退出", "确定", "取消");
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the saved login first, then opens LoginActivity and finishes the host
				// activity, so this screen is closed rather than left behind the login screen.
				lservice.clearLoginItemInfo();
				dialog.dismiss();
				Intent i = new Intent(getActivity(),LoginActivity.class);
				startActivity(i);
				getActivity().finish();
			
			}
		});

		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

}
