/*
 * Runs a driver's shuttle-route screen. On first view creation it shows a placeholder layout and
 * fetches the driver's assigned line through Service.getCarLineInfo. Once a route arrives, it
 * swaps in a route card and renders one of three states: offline, waiting at a terminal with a
 * countdown, or travelling with an animated car. Title-bar and button taps go through a
 * confirmation dialog into buttonAction or a direct setCarUpdate call, and each request's callback
 * re-renders the state. The renderers, the one-second countdown Runnable and the static
 * MainActivity fields polling, turnnum and line_id share state through routeMap, now_position,
 * select, isStop and the timer fields, while MyReceiver keeps the coordinates that every status
 * update sends.
 */
package com.melteto.driver.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.melteto.driver.MainActivity;
import com.melteto.driver.R;
import com.melteto.driver.base.MyApplication;
import com.melteto.driver.core.DbUtils;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.BaseInfo;
import com.melteto.driver.db.CarLineJson;
import com.melteto.driver.db.CarLineJsonInfo;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.db.LoginSaveInfo;
import com.melteto.driver.db.SeatJsonInfo;
import com.melteto.driver.service.LocalServices;
import com.melteto.driver.service.LocationBroadcastReceiver;
import com.melteto.driver.service.Service;
import com.melteto.driver.util.NetworkUtil;
import com.melteto.driver.util.ViewUtil;

import java.util.Map;

@SuppressLint({"NewApi", "ValidFragment"})
public class MyRouteFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout rightLayout, topLayout, startLayout, endLayout,
			mainLayout;
	private TextView titleTxt, rightTxt, startTxt, endTxt, describeTxt,
			timeTxt, detailTxt, startLineTxt, endLineTxt;
	private ImageView rightIcon, lineIcon, carBgIcon, carLeftIcon, carRightIcon;
	private Button startBtn, endBtn;
	private ProgressBar bar;
	private View mainView, carLineView, line1, line2, line3;
	private ViewGroup parent;
	// Static handle that every constructor call overwrites with the new instance and onDestroy
	// clears; getInstance returns it or builds a fresh fragment when it is null.
	private static MyRouteFragment fragment;
	private boolean isPrepared;

	private LocalServices lservice;
	private Service service;
	private MyApplication app;
	private boolean isLoadData = false;
	private Map<String, String> routeMap;
	private String car_driver_id;
	// Travel time split from totalTime, e.g. 135 s gives min 2 and second 15; initBeginView builds
	// the estimated-arrival text from these.
	private int min, second;
	// Wait time split from wait_totalTime, used only for the first countdown label and the "N分钟前往"
	// line; the Runnable recomputes its own values from wait_totalTime.
	private int wait_min, wait_second;
	// isStop gates the countdown Runnable and onStart: the travelling and offline renderers set it
	// true, the waiting renderers set it false.
	private boolean isClearTopLayout, isSelectFirstLine, isStop;
	private int select = 0;// 0：未选择 1：选中终点站 -1：选中起点站
	MainActivity ma = new MainActivity();
	private float moveDistance;
	// Measured width of the track background, the full span the car animations cover.
	private int carBgWidth;
	// Travel direction as the server's text "1" or "-1"; station selection sets it directly and a
	// normal departure negates it.
	private String now_position;
	private int num = 1;
	// mjd and mwd hold the last coordinates from MyReceiver and stay 0.0 until the first location
	// broadcast arrives; every setCarUpdate call sends them.
	private double mjd;
	private double mwd;
	private String city;
	private MyReceiver receiver;
	// totalTime comes from the route's "time" field and wait_totalTime from "wait_time", both in
	// seconds; the Runnable decrements wait_totalTime once per tick.
	private int totalTime, wait_totalTime;
	private int onlineTag;// 在线状态 1：在线 0：不在线
	private SynthesizerListener mSynListener;
	private com.iflytek.cloud.SpeechSynthesizer mTts;

	public MyRouteFragment() {
		fragment = this;
	}

	public static MyRouteFragment getInstance() {
		if (fragment == null) {
			fragment = new MyRouteFragment();
		}
		return fragment;
	}

	// Speech setup runs on every call, but the view tree, services and first data load are built
	// only while mainView is still null, so later calls reuse the same views and their displayed
	// state.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (MyApplication) getActivity().getApplication();
		// 语音朗读
		SpeechUtility.createUtility(getActivity(), "appid=YOUR_IFLYTEK_APP_ID");
		// Creates the speech synthesizer with the cloud engine, a fixed voice, speed 50 and volume
		// 80; it speaks the greeting, farewell, departure and arrival prompts.
		mTts = com.iflytek.cloud.SpeechSynthesizer.createSynthesizer(
				getActivity(), null);
		mTts.setParameter("voice_name", "aisjinger");
		mTts.setParameter("speed", "50");
		mTts.setParameter("volume", "80");
		mTts.setParameter("engine_type", "cloud");
		// Callbacks are intentionally empty; the listener exists only because startSpeaking
		// requires one.
		mSynListener = new SynthesizerListener() {

			@Override
			public void onSpeakResumed() {

			}

			@Override
			public void onSpeakProgress(int arg0, int arg1, int arg2) {

			}

			@Override
			public void onSpeakPaused() {

			}

			@Override
			public void onSpeakBegin() {

			}

			@Override
			public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			}

			@Override
			public void onCompleted(SpeechError arg0) {
			}

			@Override
			public void onBufferProgress(int arg0, int arg1, int arg2,
					String arg3) {

			}

			public IBinder asBinder() {
				return null;
			}

			public void onCompleted(int result) throws RemoteException {

			}
		};
		// mainView survives view destruction, so this block runs once per instance and lazyLoad
		// gets its first chance to fetch the route here.
		if (mainView == null) {
			lservice = new LocalServices(getActivity());
			service = Service.getInstance();
			mainView = inflater.inflate(R.layout.myroute_main_layout, null);
			rightLayout = (LinearLayout) mainView
					.findViewById(R.id.common_title_layout1);
			titleTxt = (TextView) mainView
					.findViewById(R.id.common_title_title_txt);
			rightTxt = (TextView) mainView
					.findViewById(R.id.common_title_right_text);
			rightIcon = (ImageView) mainView.findViewById(R.id.common_title_img1);
			bar = (ProgressBar) mainView.findViewById(R.id.common_loading_probar);
			titleTxt.setText("位位专线拼车");
			rightTxt.setVisibility(View.VISIBLE);
			rightLayout.setOnClickListener(this);
			// Route card inflated now but attached to mainLayout only when getCarLineInfo returns
			// at least one route.
			carLineView = inflater.inflate(R.layout.my_line_viewpage_item, null);
			initView();
			mainLayout = (LinearLayout) mainView
					.findViewById(R.id.myroute_contain_layout);
			// binding_car is the placeholder shown until the route card replaces it.
			View view = inflater.inflate(R.layout.binding_car, null);
			rightTxt.setVisibility(View.GONE);
			mainLayout.addView(view);
			// isPrepared must be true before lazyLoad, which also requires isVisible and
			// !isLoadData.
			isPrepared = true;
			lazyLoad();
		}
		// When the title action reads "确定", the stored login flag is reset to 0 through updateZT.
		if ("确定".equals(rightTxt.getText())) {
			updateZT(0);
		}
		// A reused mainView may still belong to the old container; returning it while attached
		// would make Android throw IllegalStateException for a child that already has a parent.
		parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
			titleTxt.setText("等待分配路线");
		}
		// Registers a new location receiver on every onCreateView call; onDestroy unregisters the
		// one held in the field.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationBroadcastReceiver.LOCATION_CHANGE_RECIVER);
		getActivity().registerReceiver(receiver, filter);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// Needs a network connection. It reads the stored key and login record and keeps the record's
	// _id as car_driver_id. It then requests the car line with the record's id and status;
	// callback handles the reply.
	private void getData() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			KeyInfo info = lservice.getKey();
			LoginItemInfo loginInfo = lservice.getLoginItemInfo();
			System.out.println(loginInfo.get_id() + "===================ID>>");
			car_driver_id = loginInfo.get_id();
			service.getCarLineInfo(loginInfo.getId(), loginInfo.getStatus(),
					info.getKey(), callback);
		} else {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
		}
	}

	private void initView() {
		topLayout = (LinearLayout) carLineView
				.findViewById(R.id.next_line_layout);
		startLayout = (LinearLayout) carLineView
				.findViewById(R.id.my_line_start_layout);
		endLayout = (LinearLayout) carLineView
				.findViewById(R.id.my_line_end_layout);
		startTxt = (TextView) carLineView.findViewById(R.id.my_route_start_station);
		endTxt = (TextView) carLineView.findViewById(R.id.my_route_end_station);
		describeTxt = (TextView) carLineView.findViewById(R.id.my_line_txt);
		timeTxt = (TextView) carLineView.findViewById(R.id.my_line_time);
		detailTxt = (TextView) carLineView.findViewById(R.id.my_line_detail);
		startLineTxt = (TextView) carLineView.findViewById(R.id.my_line_start_station);
		endLineTxt = (TextView) carLineView.findViewById(R.id.my_line_end_station);
		lineIcon = (ImageView) carLineView.findViewById(R.id.my_line_icon);
		startBtn = (Button) carLineView.findViewById(R.id.my_route_start_btn);
		endBtn = (Button) carLineView.findViewById(R.id.my_route_end_btn);
		carBgIcon = (ImageView) carLineView.findViewById(R.id.my_line_car_bg);
		carLeftIcon = (ImageView) carLineView.findViewById(R.id.my_line_left_car);
		carRightIcon = (ImageView) carLineView.findViewById(R.id.my_line_right_car);
		line1 = carLineView.findViewById(R.id.myroute_line1);
		line2 = carLineView.findViewById(R.id.myroute_line2);
		line3 = carLineView.findViewById(R.id.myroute_line3);
		startBtn.setOnClickListener(this);
		endBtn.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
	}

	// Measures the background first because it may not be laid out yet. For example, 600 px over
	// totalTime 300 gives 2.0 px per second. Because the width is cast to float, a totalTime of 0
	// yields Infinity or NaN rather than an exception.
	private void getMoveDistance() {
		ViewUtil.measureView(carBgIcon);
		carBgWidth = carBgIcon.getMeasuredWidth();
		moveDistance = (float) carBgWidth / totalTime;
	}

	// Maps null or "" to "0" so that parseInt returns 0 for a missing field instead of throwing.
	private String getValue(String str) {
		if (str == null || "".equals(str)) {
			return "0";
		} else {
			return str;
		}

	}

	// Renders the waiting-at-terminal state and restarts the countdown. A non-numeric time field
	// throws inside the try and zeroes both timers. For example, wait_time "125" gives wait_min 2
	// and wait_second 5, shown as "02:05".
	private void initInLineView(boolean isCallback) {
		isStop = false;
		lineIcon.setBackgroundResource(R.drawable.daojishi);
		lineIcon.setVisibility(View.VISIBLE);
		try {
			wait_totalTime = Integer.parseInt(getValue(routeMap
					.get("wait_time")));
			totalTime = Integer.parseInt(getValue(routeMap.get("time")));
			getMoveDistance();
		} catch (Exception e) {
			wait_totalTime = 0;
			totalTime = 0;
		}
		wait_min = wait_totalTime / 60;
		wait_second = wait_totalTime % 60;
		min = totalTime / 60;
		second = totalTime % 60;
		startTxt.setText(routeMap.get("start_site"));
		endTxt.setText(routeMap.get("end_site"));
		describeTxt.setText("正在倒计时");
		topLayout.setVisibility(View.GONE);
		
		// A stored login flag of "1" marks a last-order run, so the title action shows "末单"
		// instead of "下线".
		if ("1".equals(lservice.getLoginResultFlag().getId())) {
			rightTxt.setText("末单");
		}else{
			rightTxt.setText("下线");
		}
		rightIcon.setBackgroundResource(R.drawable.xiangxia);
		// Removing before posting keeps a single pending tick, so repeated renders do not speed up
		// the countdown.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
		// Here any value other than "1", including null, picks the positive layout; initBeginView
		// maps "1" to positive instead.
		if (!"1".equals(now_position)) {
			initInLinePositiveView();
		} else {
			initInLineNegativeView();
		}
		
		startLineTxt.setText(routeMap.get("start_site"));
		endLineTxt.setText(routeMap.get("end_site"));
		// Pads each part to two digits, e.g. 12 min 7 s gives "12:07". This runs after the
		// direction renderer, so it replaces the station name that initInLinePositiveView wrote
		// into timeTxt.
		if (wait_min < 10 && wait_second < 10) {
			timeTxt.setText("0" + wait_min + ":0" + wait_second);
		} else if (wait_min < 10 && wait_second >= 10) {
			timeTxt.setText("0" + wait_min + ":" + wait_second);
		} else if (wait_min >= 10 && wait_second < 10) {
			timeTxt.setText(wait_min + ":0" + wait_second);
		} else {
			timeTxt.setText(wait_min + ":" + wait_second);
		}
		setAllTextColor(getActivity().getResources().getColor(R.color.login_white));
	}

	// Waiting at the start side: the left car is shown, "出发" (depart) is enabled on startBtn and
	// "到站" (arrive) is disabled on endBtn.
	private void initInLinePositiveView() {
		carLeftIcon.setVisibility(View.VISIBLE);
		carRightIcon.clearAnimation();
		carRightIcon.setVisibility(View.GONE);
		carLeftIcon.setBackgroundResource(R.drawable.car_left);
		timeTxt.setText(routeMap.get("end_site"));
		
		startBtn.setBackgroundResource(R.drawable.butn_grenn);
		startBtn.setText("出发");
		startBtn.setEnabled(true);
		endBtn.setBackgroundResource(R.drawable.on_select_station_bg);
		endBtn.setText("到站");
		endBtn.setEnabled(false);
		
		detailTxt.setText(wait_min + "分钟前往" + routeMap.get("start_site"));
	}

	// Mirror of the positive layout: the right car is shown, depart is on endBtn and the detail
	// names end_site.
	private void initInLineNegativeView() {
		carLeftIcon.clearAnimation();
		carLeftIcon.setVisibility(View.GONE);
		carRightIcon.setVisibility(View.VISIBLE);
		carRightIcon.setBackgroundResource(R.drawable.car_right);
		
		startBtn.setBackgroundResource(R.drawable.on_select_station_bg);
		startBtn.setText("到站");
		startBtn.setEnabled(false);
		endBtn.setBackgroundResource(R.drawable.butn_grenn);
		endBtn.setText("出发");
		endBtn.setEnabled(true);
		detailTxt.setText(wait_min + "分钟前往" + routeMap.get("end_site"));
	}

	// Renders the travelling state and stops the countdown. A pending station choice in select (1
	// or -1) takes priority and is reset to 0; otherwise now_position "1" picks the positive
	// layout.
	private void initBeginView() {
		isStop = true;
		lineIcon.setBackgroundResource(R.drawable.iconfont_zuobiao);
		describeTxt.setText("正在前往");
		if (select == 1) {
			select = 0;
			initBeginPositiveView();
			rightTxt.setText("下线");
			rightIcon.setBackgroundResource(R.drawable.xiangxia);
		} else if (select == -1) {
			select = 0;
			initBeginNegativeView();
			rightTxt.setText("下线");
			rightIcon.setBackgroundResource(R.drawable.xiangxia);
		} else {
			rightTxt.setText("下线");
			rightIcon.setBackgroundResource(R.drawable.xiangxia);

			if ("1".equals(now_position)) {
				initBeginPositiveView();
			} else {
				initBeginNegativeView();
			}
		}
		// Builds the estimated-arrival text and drops the seconds part when it is 0, e.g.
		// totalTime 300 gives "预计5分到达目的地".
		StringBuilder sb = new StringBuilder();
		sb.append("预计").append(min).append("分");
		if (second > 0) {
			sb.append(second).append("秒");
		}
		sb.append("到达目的地");
		detailTxt.setText(sb.toString());
		setAllTextColor(getActivity().getResources().getColor(
				R.color.login_white));
	}

	// The car slides right by the background width minus its own width over totalTime seconds,
	// e.g. 600 − 80 = 520 px over 300000 ms. setFillAfter keeps it at the far end. If the icon has
	// not been measured yet, getMeasuredWidth returns 0.
	private void initBeginPositiveView() {
		carLeftIcon.setVisibility(View.VISIBLE);
		carRightIcon.clearAnimation();
		carRightIcon.setVisibility(View.GONE);
		carLeftIcon.setBackgroundResource(R.drawable.car_left);
		int carWidht = carLeftIcon.getMeasuredWidth();
		TranslateAnimation animation = new TranslateAnimation(0, carBgWidth
				- carWidht, 0, 0);
		animation.setDuration(totalTime * 1000);
		animation.setFillAfter(true);
		carLeftIcon.startAnimation(animation);
		timeTxt.setText(routeMap.get("end_site"));
		startLineTxt.setText(routeMap.get("start_site"));
		endLineTxt.setText(routeMap.get("end_site"));
		startBtn.setBackgroundResource(R.drawable.on_select_station_bg);
		startBtn.setText("出发");
		startBtn.setEnabled(false);
		endBtn.setBackgroundResource(R.drawable.butn_grenn);
		endBtn.setText("到站");
		endBtn.setEnabled(true);
	}

	// Leftward mirror: the x delta is negative, so the car travels from right to left over the
	// same duration.
	private void initBeginNegativeView() {
		carLeftIcon.clearAnimation();
		carLeftIcon.setVisibility(View.GONE);
		carRightIcon.setVisibility(View.VISIBLE);
		carRightIcon.setBackgroundResource(R.drawable.car_right);
		
		int carWidht = carRightIcon.getMeasuredWidth();
		
		// 向左移动：车宽度-背景宽度
		TranslateAnimation animation = new TranslateAnimation(0, carWidht
				- carBgWidth, 0, 0);
		
		// 移动时长=总时长
		animation.setDuration(totalTime * 1000);
		animation.setFillAfter(true);
		
		// 开始移动
		carRightIcon.startAnimation(animation);
		
		// 设置站点名
		timeTxt.setText(routeMap.get("start_site"));
		
		startLineTxt.setText(routeMap.get("start_site"));
		endLineTxt.setText(routeMap.get("end_site"));
		startBtn.setBackgroundResource(R.drawable.butn_grenn);
		startBtn.setText("到站");
		endBtn.setBackgroundResource(R.drawable.on_select_station_bg);
		endBtn.setText("出发");
		startBtn.setEnabled(true);
		endBtn.setEnabled(false);
	}

	// Renders the offline state. It sets MainActivity.polling to 1, blanks and disables both
	// buttons, and stops the countdown and both car animations. It also switches the title action
	// to "上线", which only toggles the station-choice panel.
	private void initOutLineView() {
		MainActivity.polling=1;
		startBtn.setBackgroundResource(R.drawable.on_select_station_bg);
		startBtn.setEnabled(false);
		startBtn.setText("");
		endBtn.setBackgroundResource(R.drawable.on_select_station_bg);
		endBtn.setEnabled(false);
		endBtn.setText("");
		topLayout.setVisibility(View.GONE);
		isStop = true;
		handler.removeCallbacks(runnable);
		lineIcon.setBackgroundResource(R.drawable.lixian);
		carLeftIcon.clearAnimation();
		carRightIcon.clearAnimation();
		carLeftIcon.setVisibility(View.GONE);
		carRightIcon.setVisibility(View.GONE);
		rightTxt.setText("上线");
		rightIcon.setBackgroundResource(R.drawable.xiangshang);
		startTxt.setText(routeMap.get("start_site") + "");
		endTxt.setText(routeMap.get("end_site") + "");
		startLineTxt.setText(routeMap.get("start_site") + "");
		endLineTxt.setText(routeMap.get("end_site") + "");
		describeTxt.setText("离线状态");
		timeTxt.setText("你已下线");
		detailTxt.setText("上线就能开始跑啦");
		
		setAllTextColor(getActivity().getResources().getColor(
				R.color.myroute_station_end_color));
	}

	// Applies one color to every label, both buttons and the three divider lines; the active
	// states pass login_white and the offline state passes myroute_station_end_color.
	private void setAllTextColor(int color) {
		describeTxt.setTextColor(color);
		timeTxt.setTextColor(color);
		detailTxt.setTextColor(color);
		startBtn.setTextColor(color);
		endBtn.setTextColor(color);
		startLineTxt.setTextColor(color);
		endLineTxt.setTextColor(color);
		line1.setBackgroundColor(color);
		line2.setBackgroundColor(color);
		line3.setBackgroundColor(color);
	}

	// Renders the after-arrival state. initInLineView first reloads the timers and posts the
	// countdown, and then the direction branch overrides the cars, buttons and detail text.
	// now_position "1" places depart on endBtn, and any other value places it on startBtn.
	private void initEndView() {
		isStop = false;
		initInLineView(false);
		if ("1".equals(now_position)) {
			carLeftIcon.clearAnimation();
			carLeftIcon.setVisibility(View.GONE);
			carRightIcon.setVisibility(View.VISIBLE);
			carRightIcon.setBackgroundResource(R.drawable.car_left);
			startBtn.setBackgroundResource(R.drawable.on_select_station_bg);
			startBtn.setText("到站");
			startBtn.setEnabled(false);
			endBtn.setBackgroundResource(R.drawable.butn_grenn);
			endBtn.setText("出发");
			endBtn.setEnabled(true);
			detailTxt.setText(wait_min + "分钟前往" + routeMap.get("end_site"));
		} else {
			carLeftIcon.setVisibility(View.VISIBLE);
			carRightIcon.clearAnimation();
			carRightIcon.setVisibility(View.GONE);
			carLeftIcon.setBackgroundResource(R.drawable.car_right);
			startBtn.setBackgroundResource(R.drawable.butn_grenn);
			startBtn.setText("出发");
			endBtn.setBackgroundResource(R.drawable.on_select_station_bg);
			endBtn.setText("到站");
			startBtn.setEnabled(true);
			endBtn.setEnabled(false);
			detailTxt.setText(wait_min + "分钟前往" + routeMap.get("start_site"));
		}

		if (wait_min < 10 && wait_second < 10) {
			timeTxt.setText("0" + wait_min + ":0" + wait_second);
		} else if (wait_min < 10 && wait_second >= 10) {
			timeTxt.setText("0" + wait_min + ":" + wait_second);
		} else if (wait_min >= 10 && wait_second < 10) {
			timeTxt.setText(wait_min + ":0" + wait_second);
		} else {
			timeTxt.setText(wait_min + ":" + wait_second);
		}
		// Reposting after initInLineView keeps only one tick pending, counting down from the
		// freshly parsed wait_totalTime.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
		setAllTextColor(getActivity().getResources().getColor(
				R.color.login_white));
	}

	// Resumes the countdown on return to the foreground unless a travelling or offline state has
	// stopped it; onStop cancels it so no tick runs while stopped.
	@Override
	public void onStart() {
		super.onStart();
		if (!isStop) {
			handler.postDelayed(runnable, 1000);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacks(runnable);
	}

	// Clearing the static handle lets getInstance build a new fragment, and resetting isLoadData
	// lets lazyLoad fetch again.
	@Override
	public void onDestroy() {
		super.onDestroy();
		fragment = null;
		isLoadData = false;
		receiver.clearAbortBroadcast();

		getActivity().unregisterReceiver(receiver);
	}

	// The title action toggles the station-choice panel while offline ("上线") and asks to go
	// offline while online ("下线"); it does nothing for any other label, such as "末单". Tapping a
	// station sets select and now_position, increments MainActivity.turnnum and sends status "1"
	// with line_callback. Because isSelectFirstLine is set, that callback then renders the
	// travelling state.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_layout1:
			if ("上线".equals(rightTxt.getText().toString())) {
				if (topLayout.getVisibility() == View.GONE) {
					topLayout.setVisibility(View.VISIBLE);
				} else {
					topLayout.setVisibility(View.GONE);
				}
			} else if ("下线".equals(rightTxt.getText().toString())) {
				// 下线
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					showDialog(rightTxt.getText().toString());
				} else {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG)
					.show();
				}
				
			}
			break;
		case R.id.my_line_start_layout:
			isClearTopLayout = true;
			isSelectFirstLine = true;
			select = -1;
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				bar.setVisibility(View.VISIBLE);
				KeyInfo info = lservice.getKey();
				LoginItemInfo loginInfo = lservice.getLoginItemInfo();
				// Choosing the start station sets direction "-1" and select -1; the end station
				// uses "1" and 1.
				now_position = "-1";		
				MainActivity.turnnum++;
				service.setCarUpdate(app, loginInfo.get_id(), "1", mjd, mwd,
						now_position, info.getKey(), line_callback);
			} else {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}
			topLayout.setVisibility(View.GONE);
			break;
		case R.id.my_line_end_layout:
			isClearTopLayout = true;
			isSelectFirstLine = true;
			select = 1;
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				bar.setVisibility(View.VISIBLE);
				KeyInfo info = lservice.getKey();
				LoginItemInfo loginInfo = lservice.getLoginItemInfo();
				now_position = "1";
				MainActivity.turnnum++;
				service.setCarUpdate(app, loginInfo.get_id(), "1", mjd, mwd,
						now_position, info.getKey(), line_callback);
			} else {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}
			topLayout.setVisibility(View.GONE);
			break;
		// The route buttons pass their current label, so one button acts as depart or arrive
		// depending on the rendered state.
		case R.id.my_route_start_btn:
			showDialog(startBtn.getText().toString());
			break;

		case R.id.my_route_end_btn:
			showDialog(endBtn.getText().toString());
			break;

		default:
			break;
		}
	}

	private CommonAlertDialog dialog = null;

	/**
	 * 更新本地保存的登录状态标识
	 * 
	 * @param id
	 */
	public void updateZT(int id) {
		lservice = new LocalServices(getActivity());
		DbUtils dbu = DbUtils.create(getActivity());
		SQLiteDatabase db = dbu.getDatabase();
		// No WHERE clause, so every LoginSaveInfo row gets the new id. The code uses 0 to clear
		// the flag, 1 when the server refuses to go offline because seats are booked, and 2 after
		// departing on a last-order run.
		String sql = "update com_melteto_driver_db_LoginSaveInfo set id =?";
		Object[] bindArgs = { id + "" };
		db.execSQL(sql, bindArgs);
	}

	// Handles the car-line query. isLoadData is set before any check, so a failed status still
	// prevents lazyLoad from refetching. Only the first route in the result list is used.
	RequestCallBack<CarLineJson> callback = new RequestCallBack<CarLineJson>(
			CarLineJson.class) {

		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {
			isLoadData = true;
			if (responseInfo.result != null
					&& "1".equals(responseInfo.result.getStatus())) {
				CarLineJsonInfo json = responseInfo.result.getResult();
				if (json != null && !"0".equals(json.getTotal())) {
					mainLayout.removeAllViewsInLayout();
					mainLayout.addView(carLineView);
					rightTxt.setVisibility(View.VISIBLE);
					if (json.getResult().size() > 0) {
						routeMap = json.getResult().get(0);
						now_position = routeMap.get("now_position");
						app.setCar_id(routeMap.get("car_id"));
						String is_stop = routeMap.get("is_stop");
						String turnnum = routeMap.get("turnnum");
						car_driver_id = routeMap.get("car_driver_id");
						// A turnnum that is not numeric is ignored, and MainActivity.turnnum keeps
						// its previous value.
						if (turnnum != null && !"".equals(turnnum)) {
							try {
								MainActivity.turnnum = Integer
										.parseInt(turnnum);
							} catch (Exception e) {
							}
						}
						System.out.println(now_position
								+ "------------------------now_position");
						MainActivity.line_id = routeMap.get("line_id");
						// When online, is_stop "0" renders the travelling state and any other
						// is_stop renders the waiting state, e.g. online "1" with is_stop "1"
						// calls initInLineView. Any other online value renders the offline state
						// with polling 1.
						if ("1".equals(routeMap.get("online"))) {
							onlineTag = 1;
							MainActivity.polling = 0;
							if ("0".equals(is_stop)
									&& "-1".equals(now_position)) {
								initBeginView();
							} else if ("0".equals(is_stop)
									&& "1".equals(now_position)) {
								initBeginView();
							} else if ("1".equals(is_stop)
									&& "-1".equals(now_position)) {
								initInLineView(false);
							} else {
								initInLineView(false);
							}
						} else {
							MainActivity.polling = 1;
							onlineTag = 0;
							initOutLineView();
						}
					}
				}
			} else {
				Toast.makeText(
						getActivity(),
						responseInfo.result.getMessage() + "==========callback",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	// Countdown tick. It decrements first and then reposts itself only while the counter is still
	// ≥ 0 and isStop is false. For example, 61 becomes 60, formatted "1:0" and shown as "01:00".
	// Starting from 0, the first tick reaches -1 and stops without updating the label.
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			wait_totalTime--;
			String[] timeStr = formatLongToTimeStr(Long.valueOf(wait_totalTime))
					.split(":");
			if (wait_totalTime >= 0 && !isStop) {
				try {
					int min = Integer.parseInt(timeStr[0]);
					int sec = Integer.parseInt(timeStr[1]);
					String minStr = "", secStr = "";
					if (min < 10) {
						minStr = "0" + min;
					} else {
						minStr = min + "";
					}
					if (sec < 10) {
						secStr = "0" + sec;
					} else {
						secStr = sec + "";
					}
					timeTxt.setText(minStr + ":" + secStr);
				} catch (Exception e) {

				}
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
			}
		}
	};

	// Splits seconds into unpadded "m:s", and minutes above 60 wrap modulo 60. For example, 3700 s
	// gives 61 min 40 s, shown as "1:40", while 3600 s stays "60:0". Input below 60 passes through
	// unchanged, so -1 gives "0:-1".
	public String formatLongToTimeStr(Long time) {
		int minute = 0;
		int second = time.intValue();
		if (second >= 60) {
			minute = second / 60; // 取整
			second = second % 60; // 取余
		}
		if (minute > 60) {
			minute = minute % 60;
		}
		return minute + ":" + second;
	}

	// Ignores both outcomes; the last-order arrival path that uses it switches the UI offline
	// without waiting for a reply.
	RequestCallBack<BaseInfo> offline_callback = new RequestCallBack<BaseInfo>() {

		@Override
		public void onSuccess(ResponseInfo<BaseInfo> responseInfo) {

		}

		@Override
		public void onFailure(HttpException error, String msg) {
		
			
		}
	};

	// Shared by station selection and the go-offline confirmation. A successful first selection
	// renders the travelling state and speaks a greeting; otherwise a "下线" label renders the
	// offline state, and anything else renders the waiting state.
	RequestCallBack<BaseInfo> line_callback = new RequestCallBack<BaseInfo>(
			BaseInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<BaseInfo> responseInfo) {
			bar.setVisibility(View.GONE);
			System.out.println(responseInfo.result.getMessage()
					+ "=====================");
			if (responseInfo.result != null
					&& "1".equals(responseInfo.result.getStatus())) {
				if (isSelectFirstLine) {// 第一次选择路线
					isSelectFirstLine = false;
					MainActivity.polling = 0;
					initBeginView();
					mTts.startSpeaking("您好，很高兴又见到您了！祝您有一个愉快的心情",mSynListener);
				} else if ("下线".equals(rightTxt.getText().toString())) {// 下线
					onlineTag = 0;
					initOutLineView();
					mTts.startSpeaking("再见！期待下次和您的见面", mSynListener);
					MainActivity.polling=1;
				} else {
					onlineTag = 1;
					initInLineView(false);
				}
			}else{
				// When going offline is refused because seats are booked, the flag is set to 1 and
				// the label becomes "末单". buttonAction then treats the next departure as the last
				// run.
				if("有人预订了座位，不能下线".equals(responseInfo.result.getMessage())){
					updateZT(1);
					mTts.startSpeaking("已为您关闭接单系统！", mSynListener);
					rightTxt.setText("末单");
				}else{
					mTts.startSpeaking("", mSynListener);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			bar.setVisibility(View.GONE);
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	// Seat query used only by the last-order arrival. On success it updates
	// MainActivity.isRefresh, turnnum and now_position. It re-renders the travelling state only
	// while onlineTag is 1, which buttonAction sets to 0 right after sending this request. Any
	// exception, such as a missing result, is reported as a toast instead of crashing.
	RequestCallBack<SeatJsonInfo> seatcallback = new RequestCallBack<SeatJsonInfo>() {

		@Override
		public void onSuccess(ResponseInfo<SeatJsonInfo> responseInfo) {
			try {
				SeatJsonInfo info = responseInfo.result;
				if ("1".equals(info.getStatus())) {
					MainActivity.isRefresh = true;
					String turnnum = info.getResult().getTurnnum();
					now_position = info.getResult().getNow_position();
					try {
						MainActivity.turnnum = Integer.parseInt(turnnum);
						System.out.println("turnnum=======" + turnnum);
						Toast.makeText(getActivity(), turnnum, Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
					}
					if (onlineTag == 1) {
						initBeginView();
					}
				} else {
					Toast.makeText(getActivity(), "生成座位信息异常",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "等待生成下一站座位信息",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			bar.setVisibility(View.GONE);
		}
	};

	// Arrival confirmed by the server moves the screen to the after-arrival waiting state through
	// initEndView.
	RequestCallBack<BaseInfo> end_callback = new RequestCallBack<BaseInfo>(
			BaseInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<BaseInfo> responseInfo) {
			bar.setVisibility(View.GONE);
			if (responseInfo.result != null
					&& "1".equals(responseInfo.result.getStatus())) {
				initEndView();
			} else {
				Toast.makeText(getActivity(), responseInfo.result.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			bar.setVisibility(View.GONE);
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	RequestCallBack<BaseInfo> depart_callback = new RequestCallBack<BaseInfo>(
			BaseInfo.class) {

		// Renders the travelling state on any response without checking its status. An exception
		// while rendering becomes a toast.
		@Override
		public void onSuccess(ResponseInfo<BaseInfo> responseInfo) {
			bar.setVisibility(View.GONE);
			try {
				initBeginView();
			} catch (Exception e) {
				Toast.makeText(getActivity(), "等待生成下一站座位信息",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			bar.setVisibility(View.GONE);
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	// 按钮的触发事件
	private void buttonAction(String btnName) {
		// Arriving on a last-order run (flag "2") requests seat info, clears the flag and sends
		// status "2". It then switches offline locally without waiting for either reply. Flag "1"
		// and every other value send status "4" with end_callback.
		if ("到站".equals(btnName)) {
			// 到站
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				bar.setVisibility(View.VISIBLE);
				KeyInfo info = lservice.getKey();
				LoginItemInfo loginInfo = lservice.getLoginItemInfo();
				mTts.startSpeaking("终点站到了！请拿好自己的物品准备下车", mSynListener);
				LoginSaveInfo login=lservice.getLoginResultFlag();
				if("2".equals(login.getId())){
					// 末单到站后下线
					// 获取座位信息
					service.getSeatInfo(app, loginInfo.get_id(), info.getKey(),
							seatcallback);
					updateZT(0);
					bar.setVisibility(View.GONE);
					
					service.setCarUpdate(app, loginInfo.get_id(), "2", mjd, mwd,
							now_position, info.getKey(), offline_callback);
					onlineTag = 0;
					initOutLineView();
					mTts.startSpeaking("再见！期待下次和您的见面", mSynListener);
					bar.setVisibility(View.GONE);
				}else if("1".equals(login.getId())){
					// 到站
					service.setCarUpdate(app, loginInfo.get_id(), "4", mjd, mwd,
							now_position, info.getKey(), end_callback);
				} else {
					// 到站
					service.setCarUpdate(app, loginInfo.get_id(), "4", mjd, mwd,
							now_position, info.getKey(), end_callback);
				}
				
			} else {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}

		} else if ("出发".equals(btnName)) {
			// Departing on a last-order run (flag "1") makes no server call. The code renders the
			// travelling state locally, shows "末单", increments turnnum and stores flag 2, so the
			// next arrival takes the last-order branch.
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				bar.setVisibility(View.VISIBLE);
				KeyInfo info = lservice.getKey();
				LoginItemInfo loginInfo = lservice.getLoginItemInfo();
				mTts.startSpeaking("车辆起步，请系好安全带", mSynListener);
				if ("1".equals(lservice.getLoginResultFlag().getId())) {
					bar.setVisibility(View.GONE);
					if("-1".equals(now_position)){
						select=-1;
					}else{
						select=1;
					}
					// Inverts the choice made above, e.g. now_position "-1" gives select -1, which
					// becomes 1, and initBeginView then draws the rightward car.
					select = select == 1 ? -1 : 1;
					initBeginView();		
					rightTxt.setText("末单");
					MainActivity.turnnum++;
					updateZT(2);
				} else {
					MainActivity.turnnum++;
					// Normal departure flips the direction before sending status "3", e.g. "1"
					// becomes "-1".
					now_position = -Integer.parseInt(now_position) + "";
					service.setCarUpdate(app, loginInfo.get_id(), "3", mjd,mwd, now_position, info.getKey(), depart_callback);
				}
			} else {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}

		}

	}

	// 获取经纬度
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the city and coordinates from the broadcast extras; Bundle.getDouble returns
			// 0.0 when a key is absent.
			Bundle bundle = intent.getExtras();
			city = bundle.getString("city");
			mjd = bundle.getDouble("jd");
			mwd = bundle.getDouble("wd");
		}
	}

	@Override
	protected void lazyLoad() {
		if (!isLoadData && isVisible && isPrepared) {
			getData();
		}
	}

	// Asks "是否确定" plus the action label. Confirming depart or arrive calls buttonAction.
	// Confirming "下线" sends status "2" with line_callback, which renders the offline state because
	// the label still reads "下线". The dialog closes after either choice.
	private void showDialog(final String txt) {
		dialog = new CommonAlertDialog(getActivity());
		dialog.show();
		dialog.setText("提示", "是否确定" + txt, "确定", "取消");
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (txt.equals("出发")) {
					buttonAction(txt);
				} else if (txt.equals("到站")) {
					buttonAction(txt);
				} else if ("下线".equals(txt)) {
					// 下线
					bar.setVisibility(View.VISIBLE);
					KeyInfo info = lservice.getKey();
					LoginItemInfo loginInfo = lservice.getLoginItemInfo();
					service.setCarUpdate(app, loginInfo.get_id(), "2", mjd, mwd,
						now_position, info.getKey(), line_callback);
				}
				dialog.dismiss();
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
