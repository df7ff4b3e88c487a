/*
 * Hosts the intercity driver's three-page ViewPager and holds public statics: the last reported
 * position in mjd and mwd, the polling flag, now_position and the START and STOP names. onCreate
 * starts a 10-second loop that restarts LocationService while polling is 0. It also registers a
 * receiver that copies location broadcasts into mjd and mwd, and wires the pages to the bottom
 * tabs. onDestroy stops the loop, unregisters the receiver and stops the service. Both taps and
 * swipes end in selectTab, which keeps the tab icons in step with the page.
 */
package com.melteto.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melteto.driver.IntercityFragment.FirstFragment;
import com.melteto.driver.IntercityFragment.ThirdFragment;
import com.melteto.driver.IntercityFragment.secondFragment;
import com.melteto.driver.adapter.FragPageAdapter;
import com.melteto.driver.service.LocationBroadcastReceiver;
import com.melteto.driver.service.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 城际主界面（行程，预约情况，统计）
 */
public class IntercityActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager vpager;
	private Button btn1, btn2, btn3;
	private LinearLayout LL_1, LL_2, LL_3;
	/**
	 * Time of the last Back press that showed the exit hint. It starts at 0, so the first press
	 * always falls outside the 2-second window.
	 */
	private long mExitTime;
	private BroadcastReceiver receiver;
	// 当前经纬度
	public static double mjd;
	public static double mwd;
	public static int polling = 1; // 0: 手机暂停轮询 1:正常轮询
	// 当前位置 -1 起点 1 终点
	public static String now_position;
	// 起点和终点简称
	public static String START;
	public static String STOP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Runs the first check at once; the Runnable then reposts itself every 10 seconds until
		// onDestroy removes it. handler is set by a field initialiser, so it already exists here.
		handler.post(runnable);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra keeps the current value, so a broadcast carrying only one of the
				// two extras updates just that one.
				mjd = intent.getDoubleExtra("jd", mjd);
				mwd = intent.getDoubleExtra("wd", mwd);
			}
		};
		// This must be matched by the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, new IntentFilter(LocationBroadcastReceiver.LOCATION_CHANGE_RECIVER));

		vpager = (ViewPager) findViewById(R.id.main_vpager);
		btn1 = (Button) findViewById(R.id.myroute_down_btn1);
		btn2 = (Button) findViewById(R.id.myroute_down_btn2);
		btn3 = (Button) findViewById(R.id.myroute_down_btn3);
		LL_1 = (LinearLayout) findViewById(R.id.LL_1);
		LL_2 = (LinearLayout) findViewById(R.id.LL_2);
		LL_3 = (LinearLayout) findViewById(R.id.LL_3);
		LL_1.setOnClickListener(this);
		LL_2.setOnClickListener(this);
		LL_3.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);

		List<Fragment> listFragments = new ArrayList<Fragment>();
		// The first page is the object returned by FirstFragment's static accessor, while the
		// other two pages are new instances.
		listFragments.add(FirstFragment.getInstance());
		listFragments.add(new secondFragment());
		listFragments.add(new ThirdFragment());
		vpager.setAdapter(new FragPageAdapter(getSupportFragmentManager(), listFragments));
		// Fires both on swipes and on setCurrentItem from onClick, so the tab icons follow the
		// page either way.
		vpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				selectTab(page);
			}
		});
		// With three pages this keeps every page's fragment alive off screen, so none is rebuilt
		// while swiping.
		vpager.setOffscreenPageLimit(3);// 缓存页数
		// onPageSelected does not fire for the initial page, so the first tab is highlighted by
		// hand.
		selectTab(0);
	}

	Handler handler = new Handler();
	// 每10秒检查一次，在线时重新启动定位服务
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Only when polling is 0; with the default of 1 the loop just reschedules itself.
			if (polling == 0) {
				startService(new Intent(IntercityActivity.this, LocationService.class));
			}
			handler.postDelayed(this, 10 * 1000);
		}
	};

	/**
	 * Page 1, for example, gives btn2 its selected drawable and btn1 and btn3 their unselected
	 * ones. A page outside 0 to 2 leaves all three unselected.
	 */
	private void selectTab(int page) {
		btn1.setBackgroundResource(page == 0 ? R.drawable.icon_lxyes : R.drawable.icon_lxno);
		btn2.setBackgroundResource(page == 1 ? R.drawable.icon_yyyes : R.drawable.icon_yyno);
		btn3.setBackgroundResource(page == 2 ? R.drawable.icon_tjyes : R.drawable.icon_tjno);
	}

	@Override
	public void onClick(View v) {
		// Each tab has two tap targets, the LinearLayout and its Button, and both map to the same
		// page; true animates the switch.
		switch (v.getId()) {
		case R.id.LL_1:
		case R.id.myroute_down_btn1:
			vpager.setCurrentItem(0, true);
			break;
		case R.id.LL_2:
		case R.id.myroute_down_btn2:
			vpager.setCurrentItem(1, true);
			break;
		case R.id.LL_3:
		case R.id.myroute_down_btn3:
			vpager.setCurrentItem(2, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		unregisterReceiver(receiver);
		stopService(new Intent(IntercityActivity.this, LocationService.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: presses at 10000 and 11500 ms differ by 1500, so the second one goes home.
			// Presses 3 s apart just show the hint again and reset the timer.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// Goes to the home screen instead of finishing, so this activity and its location
				// loop stay alive in the background.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
