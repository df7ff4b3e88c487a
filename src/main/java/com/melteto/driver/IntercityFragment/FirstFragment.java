/*
 * Shows an intercity driver's route state and lets the driver go online at either end of the line,
 * start a trip, mark arrival in the city, end a trip, or go offline. onCreateView inflates a
 * title-bar layout and a route layout, wires click handlers and asks Service for the car's line
 * info. The reply fills the start and end sites, copies shared values into static fields of
 * IntercityActivity and MainActivity, and picks the online or offline view. Button taps send
 * update requests whose replies come back through line_callback or seat_callback, and both end in
 * change(), which redraws the view for a (car_status, now_position) pair. Stage state lives in
 * now_position, isSelectFirstLine and the button's own label, which later code reads back to
 * decide the next stage.
 */
package com.melteto.driver.IntercityFragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melteto.driver.IntercityActivity;
import com.melteto.driver.MainActivity;
import com.melteto.driver.MyDialog;
import com.melteto.driver.R;
import com.melteto.driver.base.MyApplication;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.BaseInfo;
import com.melteto.driver.db.CarLineJson;
import com.melteto.driver.db.CarLineJsonInfo;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.db.SeatJsonInfo;
import com.melteto.driver.service.LocalServices;
import com.melteto.driver.service.LocationService;
import com.melteto.driver.service.Service;
import com.melteto.driver.util.NetworkUtil;
import com.melteto.driver.view.BaseFragment;
import com.melteto.driver.view.LoginActivity;

import java.util.Map;

public class FirstFragment extends BaseFragment implements View.OnClickListener {

	private View mainView;
	private LinearLayout rightLayout;			//右部对话下拉布局
	private TextView titleTxt; 					//标题文本
	private TextView rightTxt; 					//右边文本
	private ImageView rightIcon; 				//右边小图标
	private ProgressBar bar;					//进度条
	private LinearLayout mainLayout;			//主要布局
	private View carLineView;					//线路视图
	private LinearLayout passenger;				//乘客
	private LinearLayout my_line_start_layout;	//起始点布局
	private LinearLayout my_line_end_layout;	//终点布局
	private TextView my_route_start_station;	//发车站点
	private TextView my_route_end_station; 		//终点站点
	private Button btn_sure;					//确定按钮
	private ImageView iv_heard;					//头部图标
	private LinearLayout topLayout;				//右部对话下拉布局
	/**
	 * Set to true when the driver taps a start or end station and cleared by change();
	 * line_callback uses it to tell a going-online reply from a going-offline reply.
	 */
	private boolean isSelectFirstLine;			//是否选择发车站
	private TextView tv_hint;					//提示信息
	private String car_driver_id;				//司机序号
	private TextView tv_tishi,tv_stop,tv_bourn,tv_stat;	//显示信息，结束/终点，起始/起点站,发车/到站
	private ImageView iv_car;					//车的状态图标
	private ImageView iv_zhixiang;				//左右图标
	private ImageView iv_tubiao;				//离线在线图标
	private String end_site,start_site;			//开始和终点
	/**
	 * Flipped in sign when a trip starts, e.g. "1" is sent as "-1", and replaced by the server's
	 * value after each seat reply.
	 */
	private String now_position;				//当前位置 -1 起点 1 终点
	private MyApplication app;					//共享变量
	private LocalServices lservice;				//本地数据库对象
	private Service service;
	IntercityActivity it= new IntercityActivity();
	private int onlineTag;						//0离线 1 在线
	static FirstFragment fragment;				//单例

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static FirstFragment getInstance() {
		if (fragment == null) {
			fragment = new FirstFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These three are obtained before any view work because the click handlers and request
		// callbacks all read them.
		app=(MyApplication)getActivity().getApplication();
		lservice=new LocalServices(getActivity());
		service=Service.getInstance();
		mainView = inflater.inflate(R.layout.myroute_main_layout, null);
		rightLayout = (LinearLayout) mainView.findViewById(R.id.common_title_layout1);
		titleTxt = (TextView) mainView.findViewById(R.id.common_title_title_txt);
		rightTxt = (TextView) mainView.findViewById(R.id.common_title_right_text);
		rightIcon = (ImageView) mainView.findViewById(R.id.common_title_img1);
		bar=(ProgressBar) mainView.findViewById(R.id.common_loading_probar);
		titleTxt.setText("位位城际专线");
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(this);
		rightTxt.setOnClickListener(this);
		// The route layout is inflated separately and only placed into mainLayout after lazyLoad
		// starts the request; the line callback may later remove and re-add it.
		carLineView=inflater.inflate(R.layout.first_fragment, null);
		// Must run after carLineView is inflated and after rightIcon is found in mainView, because
		// it attaches a listener to rightIcon.
		initView();
		mainLayout = (LinearLayout) mainView.findViewById(R.id.myroute_contain_layout);
		// Starts an asynchronous request; the view shown until the reply arrives is the route
		// layout added just below.
		lazyLoad();
		mainLayout.removeAllViewsInLayout();
		mainLayout.addView(carLineView);
		return mainView;
	}
	
	private void initView() {
		passenger=(LinearLayout) carLineView.findViewById(R.id.ll_passenger);
		my_line_start_layout = (LinearLayout) carLineView.findViewById(R.id.my_line_start_layout);
		my_line_end_layout = (LinearLayout) carLineView.findViewById(R.id.my_line_end_layout);
		my_route_start_station = (TextView) carLineView.findViewById(R.id.my_route_start_station);
		my_route_end_station = (TextView) carLineView.findViewById(R.id.my_route_end_station);
		topLayout = (LinearLayout) carLineView.findViewById(R.id.next_line_layout);
		btn_sure=(Button) carLineView.findViewById(R.id.btn_sure);
		iv_heard=(ImageView) carLineView.findViewById(R.id.iv_heard);
		iv_tubiao=(ImageView) carLineView.findViewById(R.id.iv_tubiao);
		iv_zhixiang=(ImageView) carLineView.findViewById(R.id.iv_zhixiang);
		iv_car=(ImageView)carLineView.findViewById(R.id.iv_car);
		tv_bourn=(TextView) carLineView.findViewById(R.id.tv_bourn);
		tv_stat=(TextView) carLineView.findViewById(R.id.tv_stat);
		tv_stop=(TextView) carLineView.findViewById(R.id.tv_stop);
		tv_tishi=(TextView) carLineView.findViewById(R.id.tv_tishi);
		tv_hint=(TextView) carLineView.findViewById(R.id.tv_hint);
		// bar now points at the passenger progress bar inside the route layout, so every later
		// show or hide affects that bar rather than the title-bar one.
		bar=(ProgressBar) carLineView.findViewById(R.id.progressbar_passenger);
		rightIcon.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		my_line_start_layout.setOnClickListener(this);
		my_line_end_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going online at the start station sends setCarUpdate with type "1" and position "-1";
		// the reply in line_callback then switches to the pickup stage at that end. Without a
		// network only a toast appears, but the dropdown still closes.
		case R.id.my_line_start_layout:
			isSelectFirstLine=true;
			if(NetworkUtil.isNetworkAvailable(getActivity())){
				bar.setVisibility(View.VISIBLE);
				iv_zhixiang.setVisibility(View.VISIBLE);
				KeyInfo info=lservice.getKey();
				LoginItemInfo loginInfo=lservice.getLoginItemInfo();
				now_position="-1";
				service.setCarUpdate(app, loginInfo.get_id(), "1", IntercityActivity.mjd, IntercityActivity.mwd, now_position, info.getKey(), line_callback);
				IntercityActivity.polling = 0;
			}else{
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}
			topLayout.setVisibility(View.GONE);
			break;
		// Same as the start-station case, but with position "1", so change() later receives ("2",
		// "1").
		case R.id.my_line_end_layout:
			isSelectFirstLine=true;
			if(NetworkUtil.isNetworkAvailable(getActivity())){
				bar.setVisibility(View.VISIBLE);
				iv_zhixiang.setVisibility(View.VISIBLE);
				KeyInfo info=lservice.getKey();
				LoginItemInfo loginInfo=lservice.getLoginItemInfo();
				now_position="1";
				IntercityActivity.polling = 0;
				service.setCarUpdate(app, loginInfo.get_id(), "1", IntercityActivity.mjd, IntercityActivity.mwd, now_position, info.getKey(), line_callback);
			}else{
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}
			topLayout.setVisibility(View.GONE);
			break;
		// The button label is the current stage; each recognised label opens a confirm dialog
		// carrying that label. The offline label "离线" matches none of them, so tapping it does
		// nothing.
		case R.id.btn_sure:
			if ("开始行程".equals(btn_sure.getText().toString())) {
				//开始行程
				showDialog("开始行程");
			} else if("到达城区".equals(btn_sure.getText().toString())){
				//到达城区
				showDialog("到达城区");
			} else if("结束行程".equals(btn_sure.getText().toString())){
				//结束行程
				showDialog("结束行程");
			}
			break;
		// Both the title icon and the title text share this branch: while the text reads "上线"
		// (driver offline) it toggles the station dropdown, and while it reads "下线" (driver
		// online) it asks for confirmation to go offline.
		case R.id.common_title_img1://下拉按钮
		case R.id.common_title_right_text://上线/下线
			if ("上线".equals(rightTxt.getText().toString())) {
				if(topLayout.getVisibility()==View.GONE){
					topLayout.setVisibility(View.VISIBLE);
				}else{
					topLayout.setVisibility(View.GONE);
				}
			} else if("下线".equals(rightTxt.getText().toString())){
				showDialog("下线");
			}
			break;
		default:
			break;
		}
	}
	/**
	 *	初始化离线状态 
	 */
	private void initOutLineView() {
		// The offline view sets the shared polling flag to 1, while change() and both station taps
		// set it to 0.
		IntercityActivity.polling = 1;
		rightIcon.setBackgroundResource(R.drawable.xiangshang);
		btn_sure.setVisibility(View.VISIBLE);
		iv_heard.setImageDrawable(getResources().getDrawable(R.drawable.xiaxian));
		rightTxt.setText("上线");
		tv_bourn.setText("你已离线");
		tv_hint.setText("");
		iv_tubiao.setImageDrawable(getResources().getDrawable(R.drawable.cha));
		iv_car.setImageDrawable(getResources().getDrawable(R.drawable.gantan));
		tv_tishi.setText("无状态信息");
		iv_zhixiang.setVisibility(View.GONE);
		tv_stat.setVisibility(View.GONE);
		tv_stop.setText("上线就能开始跑了");
		tv_bourn.setTextColor(getActivity().getResources().getColor(R.color.myroute_station_end_color));
		tv_stop.setTextColor(getActivity().getResources().getColor(R.color.myroute_station_end_color));
		// Setting the label to "离线" is what makes the btn_sure branch in onClick ignore later taps
		// until the driver goes online again.
		btn_sure.setText("离线");
		btn_sure.setBackgroundResource(R.drawable.btn_lixian);
	}
	/**
	 * Maps car_status "1", "2" or "3" together with now_position "1" or "-1" to one of six
	 * layouts; any other pair still gets the common online styling below but keeps the previous
	 * stage texts. For example ("2", "-1") gives the button "开始行程", tv_stat the first two
	 * characters of start_site, tv_stop the first two of end_site, and tv_bourn the full end_site.
	 */
	private void change(String car_status,String now_position) {
		IntercityActivity.polling = 0;
		IntercityActivity.now_position=now_position;
		isSelectFirstLine=false;
		rightIcon.setBackgroundResource(R.drawable.xiangxia);
		rightTxt.setText("下线");
		iv_car.setVisibility(View.VISIBLE);
		tv_bourn.setTextColor(getActivity().getResources().getColor(R.color.login_white));
		tv_stop.setTextColor(getActivity().getResources().getColor(R.color.login_white));
		iv_tubiao.setImageDrawable(getResources().getDrawable(R.drawable.tubiao1));
		btn_sure.setVisibility(View.VISIBLE);
		// Status "3" is the drop-off stage; the destination shown is end_site at position "1" and
		// start_site at "-1".
		if("3".equals(car_status) && "1".equals(now_position)){//到达城区
			btn_sure.setText("结束行程");
			tv_stat.setVisibility(View.GONE);
			tv_stop.setText("送客中");
			tv_hint.setText("送完最后一名乘客下车后点击“结束行程”");
			tv_bourn.setText(end_site);
			tv_tishi.setText("已到达城区，送客中...");
			btn_sure.setBackgroundResource(R.drawable.btn_stop);
			iv_zhixiang.setImageDrawable(getResources().getDrawable(R.drawable.xiaoren));
			iv_heard.setImageDrawable(getResources().getDrawable(R.drawable.daoda));
			iv_car.setImageDrawable(getResources().getDrawable(R.drawable.xiaofang));
		}else if("3".equals(car_status) && "-1".equals(now_position)){//到达城区
			btn_sure.setText("结束行程");
			tv_hint.setText("送完最后一名乘客下车后点击“结束行程”");
			tv_stat.setVisibility(View.GONE);
			tv_stop.setText("送客中");
			tv_bourn.setText(start_site);
			tv_tishi.setText("已到达城区，送客中...");
			btn_sure.setBackgroundResource(R.drawable.btn_stop);
			iv_zhixiang.setImageDrawable(getResources().getDrawable(R.drawable.xiaoren));
			iv_heard.setImageDrawable(getResources().getDrawable(R.drawable.daoda));
			iv_car.setImageDrawable(getResources().getDrawable(R.drawable.xiaofang));
		}else if("2".equals(car_status) && "1".equals(now_position)){//结束行程 即将接人
			btn_sure.setText("开始行程");
			tv_stat.setVisibility(View.VISIBLE);
			tv_stat.setText(end_site.substring(0, 2));
			tv_hint.setText("接到所有乘客后点击“开始行程”");
			tv_stop.setText(start_site.substring(0, 2));
			tv_tishi.setText("您正在城区接单...");
			tv_bourn.setText(start_site);
			btn_sure.setBackgroundResource(R.drawable.btn_stat);
			iv_heard.setImageDrawable(getResources().getDrawable(R.drawable.zbqw));
			iv_car.setImageDrawable(getResources().getDrawable(R.drawable.xiaofang));
			iv_zhixiang.setImageDrawable(getResources().getDrawable(R.drawable.zhixiang));
		}else if("2".equals(car_status) && "-1".equals(now_position)){//结束行程 即将接人
			btn_sure.setText("开始行程");
			tv_stat.setVisibility(View.VISIBLE);
			tv_stat.setText(start_site.substring(0, 2));
			tv_hint.setText("接到所有乘客后点击“开始行程”");
			tv_stop.setText(end_site.substring(0, 2));
			tv_tishi.setText("您正在城区接单...");
			tv_bourn.setText(end_site);
			btn_sure.setBackgroundResource(R.drawable.btn_stat);
			iv_heard.setImageDrawable(getResources().getDrawable(R.drawable.zbqw));
			iv_car.setImageDrawable(getResources().getDrawable(R.drawable.xiaofang));
			iv_zhixiang.setImageDrawable(getResources().getDrawable(R.drawable.zhixiang));
		}else if("1".equals(car_status) && "1".equals(now_position)){//行程中
			btn_sure.setText("到达城区");
			tv_bourn.setText(end_site);
			tv_hint.setText("点击按钮后，开始接返程单");
			iv_heard.setImageDrawable(getResources().getDrawable(R.drawable.zzqw));
			btn_sure.setBackgroundResource(R.drawable.btn_stop);
			tv_stat.setText(start_site.substring(0, 2));
			tv_stop.setText(end_site.substring(0, 2));
			tv_stat.setVisibility(View.VISIBLE);
			iv_zhixiang.setVisibility(View.VISIBLE);
			tv_tishi.setText("行程中，请保持车速，安全驾驶");
			iv_car.setImageDrawable(getResources().getDrawable(R.drawable.smoercar));
			iv_zhixiang.setImageDrawable(getResources().getDrawable(R.drawable.zhixiang));
		}else if("1".equals(car_status) && "-1".equals(now_position)){//行程中
			btn_sure.setText("到达城区");
			tv_bourn.setText(start_site);
			tv_hint.setText("点击按钮后，开始接返程单");
			iv_heard.setImageDrawable(getResources().getDrawable(R.drawable.zzqw));
			btn_sure.setBackgroundResource(R.drawable.btn_stop);
			tv_stat.setText(end_site.substring(0, 2));
			tv_stat.setVisibility(View.VISIBLE);
			tv_stop.setText(start_site.substring(0, 2));
			iv_zhixiang.setVisibility(View.VISIBLE);
			tv_tishi.setText("行程中，请保持车速，安全驾驶");
			iv_car.setImageDrawable(getResources().getDrawable(R.drawable.smoercar));
			iv_zhixiang.setImageDrawable(getResources().getDrawable(R.drawable.zhixiang));
		}
	}
	/**
	 *	获取数据,车辆状态 
	 */
	private void getData(){
		// Reads the stored key and login record; with no login record it opens LoginActivity
		// instead of sending the line query.
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			KeyInfo info=lservice.getKey();
			LoginItemInfo loginInfo=lservice.getLoginItemInfo();
			if(loginInfo!=null){
				car_driver_id=loginInfo.get_id();
				service.getCarLineInfo(loginInfo.getId(), loginInfo.getStatus(), info.getKey(), callback);
			}else{
				Intent intent=new Intent (getActivity(),LoginActivity.class);
				startActivity(intent);
			}
		}else{
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void lazyLoad() {
		getData();
	}
	/**
	 * 获取车辆状态(在线/离线/发车/到达终点)
	 */
	RequestCallBack<CarLineJson> callback =new RequestCallBack<CarLineJson>(CarLineJson.class){
		
		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {
			passenger.setVisibility(View.GONE);
			if(responseInfo.result!=null && "1".equals(responseInfo.result.getStatus())){
				CarLineJsonInfo json=responseInfo.result.getResult();
				if(json!=null && !("0".equals(json.getTotal()))){
					mainLayout.removeAllViewsInLayout();
					mainLayout.addView(carLineView);
					rightTxt.setVisibility(View.VISIBLE);
					if(json.getResult().size()>0){
						Map<String, String> routeMap = json.getResult().get(0);
						now_position=routeMap.get("now_position");
						app.setCar_id(routeMap.get("car_id")+"");
						String turnnum=routeMap.get("turnnum");
						String car_status=routeMap.get("car_status");	
						start_site=routeMap.get("start_site");
						// START and STOP keep only the first two characters of each site name for
						// IntercityActivity.
						IntercityActivity.START = start_site.substring(0,2);
						end_site=routeMap.get("end_site");
						IntercityActivity.STOP = end_site.substring(0,2);
						IntercityActivity.now_position=now_position;
						car_driver_id=routeMap.get("car_driver_id");
						my_route_start_station.setText(start_site);
						my_route_end_station.setText(end_site);
						// An empty or unparsable turnnum is ignored, so MainActivity.turnnum keeps
						// its previous value.
						if (turnnum!=null && !"".equals(turnnum)) {
							try {
								MainActivity.turnnum= Integer.parseInt(turnnum);							
							} catch (Exception e) {
							}
						}
						System.out.println(now_position+"------------------------now_position");
						MainActivity.line_id=routeMap.get("line_id");
						// Only an "online" value of "1" leads to the online layout, built from the
						// server's car_status and now_position; any other value, including a
						// missing one, gives the offline view.
						if("1".equals(routeMap.get("online"))){
							onlineTag=1;
							change(car_status,now_position);
						}else{
							onlineTag=0;
							initOutLineView();
						}
					}
				}
			}else{
				Toast.makeText(getActivity(), responseInfo.result.getMessage()+"==========callback", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			if(error.isConnectTimeout()){
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Handles the replies to start, arrive and end. On status "1" it marks MainActivity for
	 * refresh, takes turnnum and now_position from the reply, then calls initBeginView. Any
	 * exception thrown while reading the reply, such as a null result, is turned into the "waiting
	 * for seat info" toast.
	 */
	RequestCallBack<SeatJsonInfo> seat_callback=new RequestCallBack<SeatJsonInfo>(SeatJsonInfo.class){
		@Override
		public void onSuccess(ResponseInfo<SeatJsonInfo> responseInfo) {
			bar.setVisibility(View.GONE);
			try {
				SeatJsonInfo info=responseInfo.result;
				if("1".equals(info.getStatus())){
					MainActivity.isRefresh=true;
					String turnnum=info.getResult().getTurnnum();
					now_position=info.getResult().getNow_position();
					try{
						MainActivity.turnnum=Integer.parseInt(turnnum);
					}catch(Exception e){
						
					}
					initBeginView();
				}else{
					Toast.makeText(getActivity(), "生成座位信息异常", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "等待生成下一站座位信息", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			bar.setVisibility(View.GONE);
			if(error.isConnectTimeout()){
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Serves both the station taps (going online) and the offline confirm. isSelectFirstLine picks
	 * the going-online branch; otherwise the offline branch runs only while the title reads "下线",
	 * and it also stops LocationService.
	 */
	RequestCallBack<BaseInfo> line_callback =new RequestCallBack<BaseInfo>(BaseInfo.class){
		
		@Override
		public void onSuccess(ResponseInfo<BaseInfo> responseInfo) {
			bar.setVisibility(View.GONE);
			if (responseInfo.result != null&& "1".equals(responseInfo.result.getStatus())) {
				if (isSelectFirstLine) {
					// now_position here still holds the value set by the station tap, "1" or "-1".
					if ("1".equals(now_position)) {
						change("2", "1");
					}else{
						change("2", "-1");
					}
				}else if("下线".equals(rightTxt.getText().toString())){
					onlineTag=0;
					initOutLineView();
					getActivity().stopService(new Intent(getActivity(), LocationService.class));
				}
			} else {
				Toast.makeText(getActivity(), responseInfo.result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			bar.setVisibility(View.GONE);
			if(error.isConnectTimeout()){
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * On status "1" this moves the view to the in-trip stage through initEndView.
	 */
	RequestCallBack<BaseInfo> end_callback=new RequestCallBack<BaseInfo>(BaseInfo.class){
		@Override
		public void onSuccess(ResponseInfo<BaseInfo> responseInfo) {
			bar.setVisibility(View.GONE);
			if(responseInfo.result!=null && "1".equals(responseInfo.result.getStatus())){
				initEndView();
			}else{
				Toast.makeText(getActivity(), responseInfo.result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			bar.setVisibility(View.GONE);
			if(error.isConnectTimeout()){
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 *	切换到行程中状态
	 */
	private void initEndView() {
		// Anything other than "1", including null, is treated as position "-1".
		if("1".equals(now_position)){
			change("1","1");
		}else{
			change("1","-1");
		}
	}
	/**
	 *	座位信息生成后，按当前按钮切换到下一状态
	 */
	private void initBeginView() {
		if("1".equals(now_position)){
			if("到达城区".equals(btn_sure.getText().toString())){
				change("3","1");//送客中
			}else if("结束行程".equals(btn_sure.getText().toString())){
				change("2","1");//城区接单
			}else{
				change("1","1");//行程中
			}
		}else{
			if("到达城区".equals(btn_sure.getText().toString())){
				change("3","-1");//送客中
			}else if("结束行程".equals(btn_sure.getText().toString())){
				change("2","-1");//城区接单
			}else{
				change("1","-1");//行程中
			}
		}
	}
	/**
	 * The label passed in is shown in the dialog and also picks the request sent on confirm:
	 * getStart with "3", "5" or "4" for start, arrive or end, or setCarUpdate with "2" for going
	 * offline.
	 */
	private void showDialog(final String text) {
		final MyDialog myDialog = new MyDialog(getActivity(), text);
		myDialog.setContent("确定"+text+"吗");
		myDialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("开始行程".equals(text)){//开始 行程
					KeyInfo info=lservice.getKey();
					LoginItemInfo loginInfo=lservice.getLoginItemInfo();
					// Reverses the current end before sending, so "1" becomes "-1" and "-1"
					// becomes "1"; parseInt throws if now_position is null or not a number.
					String position=(-Integer.parseInt(now_position))+"";
					service.getStart(app, loginInfo.get_id(), "3", IntercityActivity.mjd, IntercityActivity.mwd, position, info.getKey(), seat_callback);
				}else if("到达城区".equals(text)){//到达 城区
					KeyInfo info=lservice.getKey();
					LoginItemInfo loginInfo=lservice.getLoginItemInfo();
					service.getStart(app, loginInfo.get_id(), "5", IntercityActivity.mjd, IntercityActivity.mwd, now_position, info.getKey(), seat_callback);
				}else if("结束行程".equals(text)){//结束 行程
					KeyInfo info=lservice.getKey();
					LoginItemInfo loginInfo=lservice.getLoginItemInfo();
					service.getStart(app, loginInfo.get_id(), "4", IntercityActivity.mjd, IntercityActivity.mwd, now_position, info.getKey(), seat_callback);
				}else if("下线".equals(text)){//下线
					KeyInfo info=lservice.getKey();
					LoginItemInfo loginInfo=lservice.getLoginItemInfo();
					service.setCarUpdate(app, loginInfo.get_id(), "2", IntercityActivity.mjd, IntercityActivity.mwd, now_position, info.getKey(), line_callback);
				}
				// The dialog closes as soon as the request is sent; the view only changes once the
				// callback reports success.
				myDialog.dismiss();
			}
		});
		myDialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
		// The window width is set after show() through its attributes, to 80% of the screen width,
		// e.g. a 1080 px screen gives a width of 864 px.
		WindowManager.LayoutParams params = myDialog.getWindow()
				.getAttributes();
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int screenwidth = dm.widthPixels;
		params.width = (int) (screenwidth*0.8);
		myDialog.getWindow().setAttributes(params);
	}
}
