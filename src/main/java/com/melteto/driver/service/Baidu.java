/*
 * Shows one booked trip on a Baidu map for the driver and draws a driving route from the car's
 * live position to the next stop. onCreate fetches the order through Service.getXiangXi.
 * order_callback then fills the pickup and drop-off fields, picks the target for the order status
 * and starts LocationService. Location broadcasts reach MyReceiver, which moves the car marker and
 * plans a route with initRoute while Driving is false. The picked-up button switches the target to
 * the drop-off point and clears Driving, so the next broadcast plans a new route.
 */
package com.melteto.driver.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.melteto.driver.R;
import com.melteto.driver.base.MyApplication;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginInfo;
import com.melteto.driver.db.LoginItemInfo;
import com.melteto.driver.util.NetworkUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Baidu extends Activity implements View.OnClickListener{

	private LocalServices lservice;
	private String order_id;
	private TextView titleTxt;
	private ImageView left;
	private Service service;
	private MyApplication app;
	private TextView tv_bz;
	private ImageView iv_bz;
	/**
	 * Tracks whether the remark text is shown: 0 means hidden and 1 means visible. Only the xxjt
	 * click toggles it.
	 */
	private int bzState = 0;
	private ImageView iv_icon2;
	private TextView tv_qd;
	private TextView tv_time;
	private TextView tv_s;
	private ImageView iv_phone2;
	private String contact_phone;
	private String person_num;
	private TextView tv_date;
	private Button btn_jdck;
	private LinearLayout ll_time;
	/**
	 * Gates route planning in MyReceiver. False means the next location fix plans a new route.
	 * initRoute sets it to true, so later fixes only move the car marker until the button resets
	 * it.
	 */
	private boolean Driving = false;
	
	
	private double endLat;
	private double endLng;
	private double fromLat;
	private double fromLng;
	private String from_site;
	private String to_site;
	/**
	 * Destination for route planning. It stays 0 until order_callback or the picked-up button sets
	 * it from the order's pickup or drop-off coordinates.
	 */
	private double targetLat = 0;
	private double targetLng = 0;
	private MyReceiver receiver = null;
    
    
    
	private MapStatusUpdate mapStatus;
	

	// 地图相关
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private Overlay carOverlay;
	private RoutePlanSearch routeSearch;
	public LocationClient mLocationClient = null;

	@Override
	protected void onCreate(Bundle arg0) {
		// This must come before setContentView, because a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		app = (MyApplication) getApplication() ;
		service = Service.getInstance();
		lservice = new LocalServices(this);
		// The Baidu map SDK must be initialized before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidumap);
		
		//初始化控件
	    initView();
		
		// Receives the coordinates that LocationService broadcasts. It is unregistered in
		// onDestroy.
		receiver  = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationBroadcastReceiver.LOCATION_CHANGE_RECIVER);
		registerReceiver(receiver, filter);
		
		order_id = (String) getIntent().getSerializableExtra("order_id");
		contact_phone = (String) getIntent().getSerializableExtra("contact_phone");
		person_num = (String) getIntent().getSerializableExtra("person_num");
		
		//拨打联系方式
		iv_phone2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PlayPhone(contact_phone);
			}
		});
		
		
		titleTxt.setText("预约情况");
		tv_s.setText(person_num);
		left.setImageResource(R.drawable.back);
		findViewById(R.id.common_title_back_txt).setVisibility(View.VISIBLE);
		
		mLocationClient = new LocationClient(getApplicationContext());

		// 获取地图控件引用
		mBaiduMap = mMapView.getMap();
		// The order is requested only after the views and mBaiduMap are set, because the callback
		// writes to those views.
		getData();
	}

	/**
	 * Requests the order details only when a network is available and the stored login has an id.
	 * When the id is null nothing is sent and no message is shown.
	 */
	private void getData() {
		if (NetworkUtil.isNetworkAvailable(this)){
			KeyInfo info = lservice.getKey();
			LoginItemInfo loginInfo = lservice.getLoginItemInfo();
			if (loginInfo.get_id()!=null){
				service.getXiangXi(app, loginInfo.get_id(), order_id, info.getKey(), order_callback);
			}	 
		}else{
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
		}
			
	}

	/**
	 * Binds the views from the baidumap layout and routes the button, remark toggle and back
	 * clicks to onClick.
	 */
	private void initView() {
		
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		titleTxt = (TextView) findViewById(R.id.common_title_title_txt);
		left = (ImageView) findViewById(R.id.common_title_back_img);
		tv_bz = (TextView) findViewById(R.id.tv_bz);
		iv_bz = (ImageView) findViewById(R.id.xxjt);
		iv_icon2 = (ImageView) findViewById(R.id.iv_icon2);
		tv_qd = (TextView) findViewById(R.id.tv_qd);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_s = (TextView) findViewById(R.id.tv_s);
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_phone2 = (ImageView) findViewById(R.id.iv_phone2);
		btn_jdck = (Button) findViewById(R.id.btn_yjdck);
		
		btn_jdck.setOnClickListener(this);
		iv_bz.setOnClickListener(this);
		left.setOnClickListener(this);
		findViewById(R.id.common_title_back_txt).setOnClickListener(this);
	}

	/**
	 * 异步获得订单信息
	 */
	RequestCallBack<LoginInfo> order_callback = new RequestCallBack<LoginInfo>(
			LoginInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			// Any status other than "1" shows the server's message and leaves the map and fields
			// untouched.
			if (!"1".equals(responseInfo.result.getStatus())) {
				Toast.makeText(Baidu.this, responseInfo.result.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}
			Map<String, String> map = responseInfo.result.getResult();
			
			
			// Double.parseDouble throws on a missing or non-numeric coordinate, which would end
			// this callback before any view is filled.
			fromLat = Double.parseDouble(map.get("from_site_lat"));
			fromLng = Double.parseDouble(map.get("from_site_lng"));
			endLat = Double.parseDouble(map.get("to_site_lat"));
			endLng = Double.parseDouble(map.get("to_site_lng"));
			
			
			
			from_site = map.get("from_site");
			to_site = map.get("to_site");
					
			// For status "3" the target is the pickup point. For "4" it is the drop-off point, and
			// the picked-up button and time row are hidden. Any other status leaves the target
			// unchanged.
			if ("3".equals(map.get("order_status"))){
				targetLat = fromLat;
				targetLng = fromLng;
				tv_qd.setText(from_site);
			}else if ("4".equals(map.get("order_status"))){
				targetLat = endLat;
				targetLng = endLng;
				tv_qd.setText(to_site);
				iv_icon2.setImageDrawable(getResources().getDrawable(R.drawable.xiache));
				btn_jdck.setVisibility(View.GONE);
				ll_time.setVisibility(View.GONE);
			}
			
			 // The remark arrives as a bracketed list of quoted items. With a comma at index > 0,
			 // ["a","b"] is stripped of its outer brackets, split into "a" and "b", and each item
			 // loses its quotes before Service.ascii2native. The parts are then rejoined with
			 // commas. Without a comma, ["a"] loses two characters at each end, giving a.
			 if ("".equals( map.get("remark"))||map.get("remark")==null){
			    	tv_bz.setText("无备注信息");
			    }else {
			    	String remarks = "";
			    	String beizhu = map.get("remark");
			    	if (beizhu.indexOf(",")>0){
			    		String[] arr = beizhu.substring(1, beizhu.length()-1).split(",");
			    		List<String> list =   Arrays.asList( arr ) ; 
			    			for (int i = 0 ; i < list.size();i++) {
			    				remarks+= Service.ascii2native(list.get(i).substring(1, list.get(i).length()-1)) ; 
			    				if (i<list.size()-1){
			    					remarks+= ",";
			    				}
							}
			    	}else {
			    		remarks = Service.ascii2native(beizhu.substring(2, beizhu.length()-2));
			    	}
			    	
			    	tv_bz.setText(remarks);
			    }
			
			tv_time.setText(map.get("start_time")+"-"+map.get("end_time"));
			getTime(map.get("date"));
			// LocationService is started only once the target is set, so the first location
			// broadcast already plans a route to the right point.
			startService(new Intent(Baidu.this,LocationService.class));

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (error.isConnectTimeout()) {

				Toast.makeText(Baidu.this, "请求超时", Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(Baidu.this, "请求异常", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Answers the picked-up request. Success only hides the button, because the target switch has
	 * already happened when it was clicked.
	 */
	RequestCallBack<LoginInfo> callback = new RequestCallBack<LoginInfo>(
			LoginInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			btn_jdck.setVisibility(View.GONE);
			
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (error.isConnectTimeout()) {

				Toast.makeText(Baidu.this, "请求超时", Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(Baidu.this, "请求异常", Toast.LENGTH_LONG).show();
			}
		}
	};
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_yjdck:
			if (NetworkUtil.isNetworkAvailable(this)){
				KeyInfo info = lservice.getKey();
				 LoginItemInfo loginInfo = lservice.getLoginItemInfo();
				 if (loginInfo.get_id()!=null){
					 // The UI switches to the drop-off target right after the request is sent,
					 // without waiting for the reply. Resetting Driving makes the next location
					 // fix plan a new route from the car to the drop-off point.
					 service.getJdck(app, loginInfo.get_id(), order_id, info.getKey(), callback);
					 
					 targetLat = endLat;
					 targetLng = endLng;
					 Driving = false;
					 iv_icon2.setImageDrawable(getResources().getDrawable(R.drawable.xiache));
					 tv_qd.setText(to_site);
					 ll_time.setVisibility(View.GONE);
					 // Starting the service again makes LocationService.onStart run again and
					 // restart its location client.
					 startService(new Intent(this,LocationService.class));
				 }
			}else{
				Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.xxjt:
			// Each tap on the arrow flips the remark between visible and hidden.
			if (bzState == 0) {
				tv_bz.setVisibility(View.VISIBLE);
				bzState = 1;
			} else {
				tv_bz.setVisibility(View.GONE);
				bzState = 0;
			}
			break;
		case R.id.common_title_back_img:
		case R.id.common_title_back_txt:
			
			finish();
			break;

		default:
			break;
		}
	}
	
	
    
    /**
     * 点击打电话的事件
     */
    public void PlayPhone(String phone){
    	// ACTION_DIAL opens the dialer with the number filled in but does not place the call. An
    	// empty number does nothing.
    	if(!"".equals(phone)){
		  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  startActivity(intent);
    	}
    }
     
    /**
     * Prints the trip date relative to today. Both dates are parsed at midnight, and the
     * difference is divided by 86,400,000 ms to get whole days. A date two days ahead gives 2 and
     * shows "后天". Five days back gives -5 and shows "5天前". A date that fails to parse is shown as
     * given.
     */
    public void getTime(String time){
    	 DateFormat df = new SimpleDateFormat("yyyy-MM-dd");    
    	  try {    
    	    SimpleDateFormat formatter = new SimpleDateFormat    
    	    ("yyyy-MM-dd");    
    	    Date curDate = new Date(System.currentTimeMillis());//获取当前时间    
    	    String dateStr = formatter.format(curDate);   
    	    //给定的日期    
    	    Date targetDate = df.parse(time);    
    	    Date today = df.parse(dateStr);   
    	    long intervalMilli = (targetDate.getTime() - today.getTime() ) / (24 * 60 * 60 * 1000);   
    	    int xcts = (int) intervalMilli;    
    	    if(xcts==0)    
    	    	tv_date.setText("今天");    
    	    else if(xcts==-1)    
    	    	tv_date.setText("昨天");   
    	    else if(xcts==-2)    
    	    	tv_date.setText("前天");    
    	    else if(xcts==1)    
    	    	tv_date.setText("明天");    
    	    else if(xcts==2)    
    	    	tv_date.setText("后天");
    	    else if(xcts<0)    
    	    	tv_date.setText(-xcts+"天前");    
    	    else if(xcts>0)    
    	    	tv_date.setText(xcts+"天后");       
    	    }    
    	    catch(Exception e){    
    	    	tv_date.setText(time);
    	    }  
    }
    
    /**
     * Draws the first driving route returned by the search and zooms the map to fit it. Transit
     * and walking results are ignored.
     */
    public class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener{

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result or any error other than NO_ERROR shows a not-found message and draws
			// nothing.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
                Toast.makeText(Baidu.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            } else{
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                    //起终点或途经点地址有岐义
                    return ;
                }

                // result.getRouteLines()获取驾车路线
                DrivingRouteOverlay over = new DrivingRouteOverlay(mBaiduMap);
                over.setData(result.getRouteLines().get(0));
                over.addToMap();
                over.zoomToSpan();
                

			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {
			
		}
    }
    
    /**
     * Wipes every overlay on the map, including the previous route and markers, then replaces the
     * route search with a new one. It asks for a driving route from the given position to
     * targetLat/targetLng. Setting Driving here stops later fixes from planning again.
     */
    private void initRoute(double myLat, double myLng) {
    	mBaiduMap.clear();
    	Driving = true;
    	if (routeSearch != null)
    		routeSearch.destroy();
    	routeSearch = RoutePlanSearch.newInstance();
    	PlanNode stNode,edNode;
	   
	    stNode = PlanNode.withLocation(new LatLng(myLat,myLng));
	    edNode = PlanNode.withLocation(new LatLng(targetLat,targetLng));
		  
	    routeSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(edNode));
	    
        routeSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());
	}

	/**
	 * Puts the car marker at the given point, replacing the previous one, and centres the map
	 * there at zoom 16. It runs on every location broadcast.
	 */
	private void initMy(double lat, double lng) {
		LatLng point = new LatLng(lat, lng);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_carmini);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		// 在地图上添加Marker，并显示
		if (carOverlay != null)
			carOverlay.remove();
		carOverlay = mBaiduMap.addOverlay(option);

		MapStatus mMapStatus;
		MapStatusUpdate mMapStatusUpdate;
		mMapStatus = new MapStatus.Builder().target(point).zoom(16).build();
		mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * Adds a pickup icon for type 3 and a drop-off icon otherwise, then centres on it at zoom 16.
	 * The marker is not kept in a field, so only mBaiduMap.clear removes it.
	 */
	private void initMap(double lat, double lng ,int type) {
		LatLng point = new LatLng(lat, lng);
		// 构建Marker图标
		BitmapDescriptor bitmap ;
		
		if (type == 3){
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_shangche);
		}else{
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_xiache);
		}
		
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);

		MapStatus mMapStatus;
		MapStatusUpdate mMapStatusUpdate;
		mMapStatus = new MapStatus.Builder().target(point).zoom(16).build();
		mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView must receive the activity's resume, pause and destroy calls to manage
		// its own rendering.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		receiver.clearAbortBroadcast();
		// Unregistering here pairs with the registration in onCreate. The route search is then
		// destroyed so no result arrives after the map is gone.
		unregisterReceiver(receiver);
		if (routeSearch != null)
			routeSearch.destroy();
		mMapView.onDestroy();
	}
	
	/**
	 * 广播接收器
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 拿到定位坐标，更新地图
			Bundle bundle = intent.getExtras();
			// jd holds longitude and wd holds latitude, so they are passed to initRoute and initMy
			// as latitude first.
			double mjd = bundle.getDouble("jd");
			double mwd = bundle.getDouble("wd");
			if (!Driving){
				initRoute(mwd,mjd);
			}
			initMy(mwd,mjd);
			
		}
	}

}
