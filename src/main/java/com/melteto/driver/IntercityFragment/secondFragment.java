/*
 * Shows a driver's current passengers and pending reservations in one ListView, switched by two
 * tab buttons. getData and getyuyue check the network and the stored login id, then send requests
 * through Service. Their callbacks stop the refresh spin, restyle the tabs, record the active list
 * in listShown and install an adapter. Tapping a reservation row opens a dialog whose accept
 * button sends getJieDan and then reloads the reservations. Status 40001 or 40006 on a list
 * request triggers getToken, which stores the new key and reloads the passenger list. The refresh
 * icon can be dragged as well as tapped, and onTouch tells the two apart.
 */
package com.melteto.driver.IntercityFragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melteto.driver.IntercityActivity;
import com.melteto.driver.R;
import com.melteto.driver.adapter.MyAdapterck;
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
import com.melteto.driver.view.RefreshableView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class secondFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener {
	private Service service;
	private LocalServices lservice;
	private TextView tv_statr;
	private TextView tv_stop;
	private Button btn_my;
	private Button btn_yuyue;
	private ListView lv_my;
	private LoadingDialog loadDialog;
	private LinearLayout my_layout;
	private TextView titleTxt;
	private TextView rightTxt;
	private View view;
	private ImageView refresh;
	private Animation anim;
	/**
	 * Both bounds are recomputed on every touch event. The height bound is the display height
	 * minus 200 px, so the icon is kept out of the bottom 200 px.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Raw screen coordinates of the previous touch event, so each ACTION_MOVE applies only the
	 * distance moved since the last event.
	 */
	private int lastX, lastY;
	/**
	 * Time of the last ACTION_DOWN, used on ACTION_UP to measure how long the press lasted.
	 */
	private long currentMS;
	/**
	 * Signed movement summed since ACTION_DOWN. Moves in opposite directions cancel out: 20 px
	 * right then 15 px left gives moveX = 5.
	 */
	private int moveX, moveY;
	private MyApplication app;
	private RefreshableView refreshableView;
	private ImageView rightIcon;
	IntercityActivity ic = new IntercityActivity();
	private int TIME = 5000;
	/**
	 * 1 when the passenger list is showing, 2 when the reservation list is showing. It is changed
	 * only by a successful list response, and the delayed refresh uses it to choose which list to
	 * reload.
	 */
	private int listShown = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (MyApplication) getActivity().getApplication();
		loadDialog = new LoadingDialog(getActivity());
		lservice = new LocalServices(getActivity());
		service = Service.getInstance();
		view = inflater.inflate(R.layout.secondfragment_layout, null);
		initView();
		lazyLoad();
		// When now_position is "-1", START and STOP are shown in their own order; any other value
		// swaps the two labels.
		if ("-1".equals(IntercityActivity.now_position)) {
			tv_statr.setText(IntercityActivity.START);
			tv_stop.setText(IntercityActivity.STOP);
		} else {
			tv_statr.setText(IntercityActivity.STOP);
			tv_stop.setText(IntercityActivity.START);
		}
		rightTxt.setVisibility(View.VISIBLE);
		titleTxt.setText("预约情况");
		// Rotation played on the refresh icon while a reload is pending. Every list callback and
		// the offline branches clear it.
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.my_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir); // 设定插补器
		return view;
	}

	private void initView() {

		refresh = (ImageView) view.findViewById(R.id.iv_refresh);// 刷新
		rightTxt = (TextView) view.findViewById(R.id.common_title_right_text);
		titleTxt = (TextView) view.findViewById(R.id.common_title_title_txt);
		tv_statr = (TextView) view.findViewById(R.id.tv_state);
		tv_stop = (TextView) view.findViewById(R.id.tv_stop1);
		btn_my = (Button) view.findViewById(R.id.btn_my);// 在载客
		btn_yuyue = (Button) view.findViewById(R.id.btn_yuyue);// 预约
		my_layout = (LinearLayout) view.findViewById(R.id.my_layout);
		lv_my = (ListView) view.findViewById(R.id.lv_my);
		rightIcon = (ImageView) view.findViewById(R.id.common_title_img1);
		btn_my.setOnClickListener(this);
		btn_yuyue.setOnClickListener(this);
		refresh.setOnClickListener(this);

		// The icon has both a touch listener and a click listener. onTouch returns false except
		// after a drag, so a plain tap still reaches onClick.
		refresh.setOnTouchListener(this);

	}

	@Override
	protected void lazyLoad() {
		// Loads the passenger list as soon as the view is built.
		getData();
	}

	// 获取在载客的人数//联网
	public void getData() {
		// Sends the request only when the network is up and a login id is stored. The result
		// arrives in callback.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			KeyInfo info = lservice.getKey();
			LoginItemInfo loginInfo = lservice.getLoginItemInfo();
			if (loginInfo.get_id() != null) {
				service.getSeatList(app, loginInfo.get_id(), info.getKey(),
						callback);
			}

		} else {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			refresh.clearAnimation();
		}
	}

	/**
	 * Handles the passenger-list response by filling lv_my from apply_order and highlighting
	 * btn_my.
	 */
	RequestCallBack<CarLineJson> callback = new RequestCallBack<CarLineJson>(
			CarLineJson.class) {

		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			refresh.clearAnimation();
			if ("1".equals(responseInfo.result.getStatus())) {
				CarLineJsonInfo json = responseInfo.result.getResult();
				// An empty list only adds a toast. The adapter is still replaced, so any rows
				// shown before are cleared.
				if (json.getApply_order().size() <= 0) {
					Toast.makeText(getActivity(), "当前没有乘客", Toast.LENGTH_SHORT)
							.show();
				}
				btn_my.setBackgroundResource(R.drawable.buttonstyle);
				btn_my.setTextColor(getActivity().getResources().getColor(
						R.color.login_white));
				btn_yuyue.setBackgroundResource(R.color.login_background_color);
				btn_yuyue.setTextColor(getActivity().getResources().getColor(
						R.color.text_black_color));
				// Set only here, after a successful load, so a failed request leaves the refresh
				// target unchanged.
				listShown = 1;
				List<Map<String, String>> list = json.getApply_order();
				MyAdapterck ya = new MyAdapterck(list, getActivity());
				lv_my.setAdapter(ya);
			} else {
				Toast.makeText(getActivity(), responseInfo.result.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			// Checked after the status branch, so for these codes the server message is shown
			// first and then a new token is requested.
			if ("40001".equals(responseInfo.result.getStatus())
					|| "40006".equals(responseInfo.result.getStatus())) {
				getToken();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			refresh.clearAnimation();
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}

	};
	/**
	 * Handles the reservation response the same way, but reads order_info, builds a MyAdaptera and
	 * highlights btn_yuyue instead.
	 */
	RequestCallBack<CarLineJson> yuyue_callback = new RequestCallBack<CarLineJson>(
			CarLineJson.class) {

		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			refresh.clearAnimation();
			if (responseInfo.result != null
					&& "1".equals(responseInfo.result.getStatus())) {
				CarLineJsonInfo json = responseInfo.result.getResult();
				List<Map<String, String>> list = json.getOrder_info();
				if (list.size() <= 0) {
					Toast.makeText(getActivity(), "当前没有预约订单",
							Toast.LENGTH_SHORT).show();
				}
				btn_yuyue.setBackgroundResource(R.drawable.buttonstyle);
				btn_yuyue.setTextColor(getActivity().getResources().getColor(
						R.color.login_white));
				btn_my.setBackgroundResource(R.color.login_background_color);
				btn_my.setTextColor(getActivity().getResources().getColor(
						R.color.text_black_color));
				listShown = 2;
				MyAdaptera ya = new MyAdaptera(list);
				lv_my.setAdapter(ya);
			} else {
				Toast.makeText(getActivity(), responseInfo.result.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			if ("40001".equals(responseInfo.result.getStatus())
					|| "40006".equals(responseInfo.result.getStatus())) {
				getToken();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			refresh.clearAnimation();
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}

	};
	/**
	 * Handles the accept-order response. It reloads the reservation list whatever the status, so
	 * an accepted order leaves the list.
	 */
	RequestCallBack<CarLineJson> jiedan_callback = new RequestCallBack<CarLineJson>(
			CarLineJson.class) {

		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {
			// The reload goes through yuyue_callback, which closes the loading dialog and stops
			// the spin on success, so this method does neither.
			getyuyue();

			if (!"1".equals(responseInfo.result.getStatus())) {
				Toast.makeText(getActivity(), responseInfo.result.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}

	};

	/**
	 * Builds one yuyue_layout row per reservation map and wires the row's button to open the
	 * accept dialog.
	 */
	class MyAdaptera extends BaseAdapter {
		List<Map<String, String>> list;

		private MyAdaptera(List<Map<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			secondFragment.this.view = View
					.inflate(app, R.layout.yuyue_layout, null);
			TextView tv_zi = (TextView) secondFragment.this.view
					.findViewById(R.id.tv_zi);
			Button tv_delet = (Button) secondFragment.this.view
					.findViewById(R.id.btn_yuyuejiedan);
			TextView tv_date = (TextView) secondFragment.this.view
					.findViewById(R.id.tv_date);
			TextView tv_time = (TextView) secondFragment.this.view
					.findViewById(R.id.tv_time);
			TextView tv_num = (TextView) secondFragment.this.view
					.findViewById(R.id.tv_num);
			// Each row reads the string keys order_id, from_district, date, start_time, end_time,
			// person_num and remark. A missing key yields null.
			Map<String, String> map = list.get(position);
			final String order_id = map.get("order_id");
			String district = map.get("from_district");
			String date = map.get("date");
			String start_time = map.get("start_time");
			String end_time = map.get("end_time");
			String person_num = map.get("person_num");
			final String remark = map.get("remark");

			// Both the order date and today's date are parsed at midnight, so their difference is
			// a whole number of days.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				Date d1 = df.parse(date);
				Date d2 = df.parse(str);
				// Example: an order dated three days after today gives 3 × 86,400,000 ms /
				// 86,400,000 = 3, shown as "3天后". A value of -1 shows "昨天".
				int days = (int) ((d1.getTime() - d2.getTime()) / (1000 * 3600 * 24));
				if (days == 0) {
					tv_date.setText("今天");
				} else if (days == -1) {
					tv_date.setText("昨天");
				} else if (days == -2) {
					tv_date.setText("前天");
				} else if (days == 1) {
					tv_date.setText("明天");
				} else if (days == 2) {
					tv_date.setText("后天");
				} else if (days < 0) {
					tv_date.setText((-days) + "天前");

				} else if (days > 0) {
					tv_date.setText(days + "天后");
				}
			} catch (Exception e) {
			}
			tv_zi.setText(district);
			tv_time.setText(start_time + "-" + end_time);
			tv_num.setText(person_num);
			// order_id and remark are final so the click handler keeps this row's values.
			tv_delet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mineDialog(remark, order_id);
				}
			});
			return secondFragment.this.view;
		}
	}

	/**
	 * Same checks as getData, but fetches reservations into yuyue_callback.
	 */
	private void getyuyue() {// 获取预约信息
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			KeyInfo info = lservice.getKey();
			LoginItemInfo loginInfo = lservice.getLoginItemInfo();
			if (loginInfo.get_id() != null) {
				service.getYuYue(app, loginInfo.get_id(), info.getKey(),
						yuyue_callback);
			}

		} else {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			refresh.clearAnimation();
		}
	}

	/**
	 * Requests a new key without a login id. The result goes to token_callback.
	 */
	private void getToken() {// 过期重联接口
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			service.getToken(token_callback);

		} else {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * On status "1" with a result map, saves the new driver id, key and expiry time as the stored
	 * KeyInfo.
	 */
	RequestCallBack<LoginInfo> token_callback = new RequestCallBack<LoginInfo>(
			LoginInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			if ("1".equals(responseInfo.result.getStatus())) {
				Map<String, String> map = responseInfo.result.getResult();
				if (map != null) {
					KeyInfo info = new KeyInfo();
					info.setId(map.get("car_driver_id") + "");
					info.setKey(map.get("key") + "");
					info.setExprice_time(map.get("exprice_time") + "");
					lservice.savekey(info);
					// Always reloads the passenger list after a new key is saved, even when the
					// reservation tab was active.
					getData();
				}
			} else {
				Toast.makeText(getActivity(), responseInfo.result.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (error.isConnectTimeout()) {
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}

	};

	/**
	 * btn_my and btn_yuyue load at once. The refresh icon waits 1500 ms, then reloads whichever
	 * list listShown names.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_my:// 在载客
			getData();

			break;
		case R.id.btn_yuyue:// 预约
			getyuyue();
			break;
		case R.id.iv_refresh:// 刷新
			refresh.startAnimation(anim);
			// Disabled while the delay runs so repeated taps cannot stack more delayed reloads. It
			// is re-enabled when the delayed task runs.
			refresh.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The fragment may have been detached during the delay. Without this check
					// getActivity() would be null in the reload.
					if (getActivity() == null) {
						return;
					}
					if (listShown == 1) {
						getData();
						refresh.setEnabled(true);
					} else {
						getyuyue();
						refresh.setEnabled(true);
					}

				}
			}, 1500);

			break;

		}
	}

	/**
	 * Shows the order's remark and lets the driver cancel or accept the order. Accepting sends
	 * getJieDan with order_id, and the dialog closes either way.
	 */
	private void mineDialog(String beizhu, final String order_id) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.login_dialog, null);
		Button btn_quxiao = (Button) view.findViewById(R.id.btn_quxiao);
		Button btn_jiedan = (Button) view.findViewById(R.id.btn_jiedan);
		TextView tv_abc = (TextView) view.findViewById(R.id.tv_abc);
		TextView tv_no = (TextView) view.findViewById(R.id.tv_NO);
		TextView tv_bz = (TextView) view.findViewById(R.id.tv_bz);
		// A null remark also reaches this branch, because "".equals(null) is false and the null
		// check follows. Either case shows tv_no and hides tv_abc.
		if ("".equals(beizhu) || beizhu == null) {
			tv_bz.setText("");
			tv_no.setVisibility(View.VISIBLE);
			tv_abc.setVisibility(View.GONE);
		} else {
			tv_bz.setText("备注信息");
			String remarks = "";
			// With a comma after the first character, the outer character at each end is dropped,
			// the rest is split on commas, and each piece loses its first and last character.
			// Example: ["a","b"] becomes "a","b", then the pieces a and b, each passed through
			// Service.ascii2native and joined again with commas.
			if (beizhu.indexOf(",") > 0) {
				List<String> list = Arrays.asList(beizhu.substring(1,
						beizhu.length() - 1).split(","));

				for (int i = 0; i < list.size(); i++) {

					remarks += Service.ascii2native(list.get(i).substring(1,
							list.get(i).length() - 1));
					if (i < list.size() - 1) {
						remarks += ",";
					}
				}

			} else {
				// Without a comma, two characters are dropped from each end. Example: ["x"]
				// becomes x before ascii2native.
				remarks = Service.ascii2native(beizhu.substring(2,
						beizhu.length() - 2));

			}
			tv_abc.setVisibility(View.VISIBLE);
			tv_abc.setText(remarks);
		}

		btn_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});
		btn_jiedan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					KeyInfo info = lservice.getKey();
					LoginItemInfo loginInfo = lservice.getLoginItemInfo();
					if (loginInfo.get_id() != null) {
						service.getJieDan(app, loginInfo.get_id(), order_id,
								info.getKey(), jiedan_callback);
					}

				} else {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG)
							.show();
				}
				// The dialog closes whether or not a request was sent.
				dialog.cancel();
			}
		});
		dialog.setView(view);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// The dialog is set to 80% of the display width. Example: 1080 px wide gives params.width
		// = 864.
		int width = getResources().getDisplayMetrics().widthPixels;
		params.width = (int) (width * 0.8);
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Drags the view it is attached to inside the screen bounds. It returns true only to swallow
	 * the release after a real drag.
	 */
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - 200;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) motionEvent.getRawX();
			lastY = (int) motionEvent.getRawY();
			// 获取当前系统时间
			currentMS = System.currentTimeMillis();

			// Movement is reset on each press so one gesture's drift does not carry into the next.
			moveX = 0;
			moveY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are taken from raw screen coordinates, since the view itself moves during the
			// drag.
			int dx = (int) motionEvent.getRawX() - lastX;
			int dy = (int) motionEvent.getRawY() - lastY;
			// 累加每次移动的距离，以判断当前点击事件是否是一次移动事件
			moveX += dx;
			moveY += dy;

			// The new edges are the current layout edges shifted by this step's delta.
			int left = view.getLeft() + dx;
			int top = view.getTop() + dy;
			int right = view.getRight() + dx;
			int bottom = view.getBottom() + dy;

			// Each clamp keeps the view's size. Example: left = -5 on a 100 px wide view becomes
			// left = 0, right = 100.
			if (left < 0) {
				left = 0;
				right = left + view.getWidth();
			}

			if (right > screenWidth) {
				right = screenWidth;
				left = right - view.getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = top + view.getHeight();
			}

			if (bottom > screenHeight) {
				bottom = screenHeight;
				top = bottom - view.getHeight();
			}

			// 设置iv的出现在父窗口的位置。
			view.layout(left, top, right, bottom);

			// Stored after layout, so the next move measures only the distance travelled since
			// this event.
			lastX = (int) motionEvent.getRawX();
			lastY = (int) motionEvent.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			long upMS = System.currentTimeMillis();

			// Only a press held over 200 ms with more than 10 px of summed movement on either axis
			// counts as a drag. Example: 300 ms with moveX = 15 returns true and blocks onClick,
			// while 150 ms with moveX = 50 returns false and lets the click run.
			if ((upMS - currentMS) > 200) {
				if (moveX > 10 || moveY > 10 || moveX < -10 || moveY < -10)
					return true;
			}
			break;
		default:
			break;
		}

		// Returning false lets the view's own handling continue, so the click listener fires on an
		// ordinary tap.
		return false;
	}

}
