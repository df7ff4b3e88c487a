/*
 * Hosts three swipeable pages (route, order situation, statistics) in a ViewPager, switched either
 * by swiping or by three bottom buttons and their container layouts, with icon drawables swapped
 * so only the selected tab shows its "yes" icon. On creation it sends the user to the login screen
 * when no stored login exists, and starts a 10-second loop that restarts LocationService whenever
 * the static polling flag is 0. Public static fields hold flags this activity sets or reads, such
 * as isStopServer, which is cleared on create and set on destroy, and isRefresh, which is consumed
 * when the statistics page is selected. onDestroy stops the loop and the location service, and the
 * back key needs two presses within 2 seconds to leave.
 */
package com.melteto.driver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melteto.driver.adapter.FragPageAdapter;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.service.LocalServices;
import com.melteto.driver.service.LocationService;
import com.melteto.driver.service.Service;
import com.melteto.driver.util.NetworkUtil;
import com.melteto.driver.view.LoginActivity;
import com.melteto.driver.view.MyOrderSituationFragment;
import com.melteto.driver.view.MyRouteFragment;
import com.melteto.driver.view.MyStatisticsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主界面（我的路线，统计，订单情况）
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager vpager;
	private List<Fragment> listFragments;
	private Button btn1, btn2, btn3;
	private LinearLayout LL_1, LL_2, LL_3;
	private MyRouteFragment routeFragment;
	private MyStatisticsFragment statisticsFragment;
	private MyOrderSituationFragment orderFragment;
	private LocalServices lservice;
	private Service service;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;
	private FragmentActivity fragmentActivity;
	private FragmentManager childFragmentManager;
	// 在线状态（list对应线路列表的index 2--停止气泡闪烁，1--气泡闪烁）
	public static int turnnum;
	/**
	 * When true, swiping to the statistics page loads its data once and resets this to false;
	 * tapping the statistics tab loads data whatever its value.
	 */
	public static boolean isRefresh;
	public static boolean isStopServer = false;
	public static int polling = 1; // 0: 手机暂停轮询 1:正常轮询
	/**
	 * 当前在线路线ID
	 */
	public static String line_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		lservice = new LocalServices(this);
		LoginItemInfo userinfo = lservice.getLoginItemInfo();
		service = Service.getInstance();
		fragmentActivity = new FragmentActivity();
		// The activity's own support fragment manager, handed to the pager adapter that owns the
		// three page fragments.
		childFragmentManager = super.getSupportFragmentManager();
		
		// Starts the check loop at once; the runnable reposts itself every 10 seconds until
		// onDestroy removes it.
		handler.post(runnable);
		
		if (userinfo == null) {
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			finish();
		}

		setContentView(R.layout.activity_main);
		// Static fields outlive the activity, so the flag set by an earlier onDestroy is cleared
		// here.
		isStopServer = false;
		initView();
		initViewPager();

	}

	/**
	 * 获取TOKEN
	 */
	private void getToken() {
		if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
			service.getToken(token_callback);
		} else {
			Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A status of "1" stores the returned key and expiry time; any other status shows the server
	 * message. Because of the concatenation with "", an absent map entry is saved as the text
	 * "null".
	 */
	RequestCallBack<LoginInfo> token_callback = new RequestCallBack<LoginInfo>(
			LoginInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			if ("1".equals(responseInfo.result.getStatus())) {

				Map<String, String> mp = responseInfo.result.getResult();
				if (mp != null) {
					KeyInfo keyinfo = new KeyInfo();
					keyinfo.setKey(mp.get("key") + "");
					keyinfo.setExprice_time(mp.get("exprice_time") + "");
					lservice.savekey(keyinfo);
				}
			} else {
				Toast.makeText(MainActivity.this,
						responseInfo.result.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A connection timeout gets its own message; every other failure shows a generic
			// request error.
			if (error.isConnectTimeout()) {
				Toast.makeText(MainActivity.this, "请求超时", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(MainActivity.this, "请求异常", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * 初始化组件
	 */
	private void initView() {
		vpager = (ViewPager) findViewById(R.id.main_vpager);
		btn1 = (Button) findViewById(R.id.myroute_down_btn1);
		btn2 = (Button) findViewById(R.id.myroute_down_btn2);
		btn3 = (Button) findViewById(R.id.myroute_down_btn3);
		LL_1 = (LinearLayout) findViewById(R.id.LL_1);
		LL_2 = (LinearLayout) findViewById(R.id.LL_2);
		LL_3 = (LinearLayout) findViewById(R.id.LL_3);
		btn1.setBackgroundResource(R.drawable.icon_lxyes);
		LL_1.setOnClickListener(this);
		LL_2.setOnClickListener(this);
		LL_3.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
	}

	Handler handler = new Handler();
	// 每10秒检查一次，暂停轮询时重新启动定位服务
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (polling == 0) {
				startService(new Intent(MainActivity.this, LocationService.class));
			}
			// Reposted whatever the polling value, so the loop keeps checking until its callbacks
			// are removed.
			handler.postDelayed(this, 10 * 1000);
		}
	};

	/**
	 * 初始化，加载fragement
	 */
	private void initViewPager() {
		listFragments = new ArrayList<Fragment>();
		routeFragment = MyRouteFragment.getInstance();
		listFragments.add(routeFragment);
		orderFragment = MyOrderSituationFragment.getInstance();
		listFragments.add(orderFragment);
		statisticsFragment = MyStatisticsFragment.getInstance();
		listFragments.add(statisticsFragment);
		vpager.setAdapter(new FragPageAdapter(childFragmentManager,
				listFragments));
		vpager.setOnPageChangeListener(new PagerChangeListener());
		// With three pages, a limit of 3 keeps every page fragment alive instead of releasing
		// those not adjacent to the current page.
		vpager.setOffscreenPageLimit(3);// 缓存页数
		vpager.setCurrentItem(0, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("销毁了啊！！！！！！！！！！！！！！");
		isStopServer = true;
		handler.removeCallbacks(runnable);
		stopService(new Intent(MainActivity.this, LocationService.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: mExitTime 0 and a press at 10000 ms gives 10000 > 2000, so the hint shows
			// and mExitTime becomes 10000; a press at 11500 gives 1500, which is within the window
			// and takes the exit branch.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// The home intent only moves the app to the background; the activity is finished
				// only when the right title text reads "上线" or "确定".
				TextView tv = (TextView) findViewById(R.id.common_title_right_text);
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
				if ("上线".equals(tv.getText().toString())) {
					finish();
				} else if ("确定".equals(tv.getText().toString())) {
					finish();
				}
			}
			// Returning true consumes the back key, so the default handling never finishes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			// Page indexes follow the order fragments were added to listFragments: 0 route, 1
			// order situation, 2 statistics.
			if (page == 0) {
				btn1.setBackgroundResource(R.drawable.icon_lxyes);
				btn2.setBackgroundResource(R.drawable.icon_yyno);
				btn3.setBackgroundResource(R.drawable.icon_tjno);
			} else if (page == 1) {
				btn1.setBackgroundResource(R.drawable.icon_lxno);
				btn2.setBackgroundResource(R.drawable.icon_yyyes);
				btn3.setBackgroundResource(R.drawable.icon_tjno);
				if (orderFragment != null) {
					// Order data is fetched again every time page 1 becomes selected.
					orderFragment.getData();
				}
			} else if (page == 2) {

				btn1.setBackgroundResource(R.drawable.icon_lxno);
				btn2.setBackgroundResource(R.drawable.icon_yyno);
				btn3.setBackgroundResource(R.drawable.icon_tjyes);
				if (isRefresh) {
					isRefresh = false;
					// 跳转到统计界面，自动加载数据
					statisticsFragment.getData();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Each button shares a case with its container layout, so a tap on either one selects the
		// same page; the icons are also set here, not only in onPageSelected.
		switch (v.getId()) {
		case R.id.LL_1:
		case R.id.myroute_down_btn1:
			vpager.setCurrentItem(0, true);
			btn1.setBackgroundResource(R.drawable.icon_lxyes);
			btn2.setBackgroundResource(R.drawable.icon_yyno);
			btn3.setBackgroundResource(R.drawable.icon_tjno);
			break;
		case R.id.LL_2:
		case R.id.myroute_down_btn2:
			vpager.setCurrentItem(1, true);

			btn1.setBackgroundResource(R.drawable.icon_lxno);
			btn2.setBackgroundResource(R.drawable.icon_yyyes);
			btn3.setBackgroundResource(R.drawable.icon_tjno);
			break;
		case R.id.LL_3:
		case R.id.myroute_down_btn3:
			vpager.setCurrentItem(2, true);
			btn1.setBackgroundResource(R.drawable.icon_lxno);
			btn2.setBackgroundResource(R.drawable.icon_yyno);
			btn3.setBackgroundResource(R.drawable.icon_tjyes);
			// Tapping the statistics tab always reloads its data; if this also changes the page
			// while isRefresh is true, onPageSelected loads it a second time.
			statisticsFragment.getData();
			break;
		default:
			break;
		}
	}

}
