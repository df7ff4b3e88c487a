/*
 * Runs Baidu location tracking in a background service. Each fix is broadcast inside the app
 * package, and the car's coordinates are uploaded whenever they change. Each start request reaches
 * onStart, which builds the LocationClient again. MyLocationListenner receives fixes, sends the
 * LOCATION_CHANGE_RECIVER broadcast that Baidu listens for, and calls Service.loadCarLog with the
 * stored login and key.
 */
package com.melteto.driver.service;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melteto.driver.base.MyApplication;
import com.melteto.driver.core.exception.HttpException;
import com.melteto.driver.core.http.ResponseInfo;
import com.melteto.driver.core.http.callback.RequestCallBack;
import com.melteto.driver.db.BaseInfo;
import com.melteto.driver.db.KeyInfo;
import com.melteto.driver.db.LoginItemInfo;

public class LocationService extends android.app.Service {

	public LocationService(Context applicationContext) {
		
	}

	public LocationService() {
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported. The service is used only through startService.
		return null;
	}

	
	private LocalServices lservice;
	private MyApplication app;
	private Service service;
	/**
	 * Hold the last coordinates sent to the server: mjd is longitude and mwd is latitude. Both
	 * start at 0, so the first valid fix is always sent.
	 */
	private double mjd;
	private double mwd;
	@Override
	public void onCreate() {
		super.onCreate();
		app = (MyApplication) getApplication();
		Log.d("百度地图", "onCreate------------------------------------");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("百度地图", "onStartCommand------------------------------------");

		return super.onStartCommand(intent, START_REDELIVER_INTENT | START_STICKY, 0);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("百度地图", "onStart------------------------------------");
		lservice = new LocalServices(this);
		service = Service.getInstance();
		initLocation();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mLocClient != null){

			mLocClient.stop();
		}

	}

	
	@Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
	
	  /**
     * GPS未开启时提示
     * */
	private void openGPSSettings() {
		if (!((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
	}
	
// 定位相关
	private LocationClient mLocClient;
    private MyLocationListenner myLocationListener = new MyLocationListenner();
	private String mCity = "";
	/**
	 * Interval between location requests in milliseconds, passed to setScanSpan, so a fix is
	 * requested about every 10 seconds.
	 */
	private int TIME = 10000;
	
	
	/**
	 * Stops any earlier client before creating a new one, so only one client reports to
	 * myLocationListener. It asks for high-accuracy fixes in Baidu's bd09ll coordinates, with the
	 * address and device direction included.
	 */
	private void initLocation(){
		if (mLocClient != null)
			mLocClient.stop();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myLocationListener);//注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(TIME);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
		mLocClient.setLocOption(option);
		mLocClient.start();
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.requestLocation();
	}
	
	
	
	/**
	 * 定位监听，广播当前位置并上报车辆坐标
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS, network and offline fix types are accepted. Anything else, or a null
			// location, shows an error and broadcasts nothing.
			if (location == null || location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation
					&& location.getLocType() != BDLocation.TypeOffLineLocation) {
				Toast.makeText(LocationService.this, "定位错误", Toast.LENGTH_SHORT).show();
				
			} else {
				double jd = location.getLongitude();
				double wd = location.getLatitude();
				mCity = location.getCity();
				
				Intent i = new Intent();
				// 设置Action，注册Receiver的时候需要用到
				i.setAction(LocationBroadcastReceiver.LOCATION_CHANGE_RECIVER);
				// Limiting the broadcast to this package keeps other apps from receiving the
				// coordinates.
				i.setPackage(LocationService.this.getPackageName());
				
				i.putExtra("city", mCity);
				i.putExtra("addressdetail", location.getAddrStr());
				i.putExtra("jd", jd);
				i.putExtra("wd", wd);
				i.putExtra("street", location.getStreet());
				
				LocationService.this.sendBroadcast(i);
				
				KeyInfo info = lservice.getKey();
				
				
				LoginItemInfo loginInfo = lservice.getLoginItemInfo();
				
				// The upload is skipped when any stored record is missing or the position equals
				// the last one sent. This avoids a request on every 10-second fix while the car is
				// standing still.
				if (app!=null && info!=null && loginInfo!=null && (mjd!=jd || mwd!=wd)){
					mjd = jd;
					mwd = wd;
					service.loadCarLog(app, loginInfo.get_id(), mjd+"", mwd+"", info.getKey(), callback);
				}
			}
		}

	}
	
	/**
	 * Upload results are ignored, and a failed upload is not retried.
	 */
	RequestCallBack<BaseInfo> callback = new RequestCallBack<BaseInfo>(
			BaseInfo.class) {

		@Override
		public void onSuccess(ResponseInfo<BaseInfo> responseInfo) {
			
			
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	};

}
