/*
 * Shows the driver's seat bookings for the current turn as a list, and a tap on a row opens the
 * phone dialer with the number shown in that row. getData checks the network and reads the stored
 * key and login id from LocalServices. It then asks Service.getCarSeatList for the list, and the
 * reply goes to callback. callback fills the ListView and sets the start and end station labels
 * from the first row. A status of 40001 or 40006 sends getToken for a new key, and token_callback
 * saves that key and calls getData again.
 */
package com.melteto.driver.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melteto.driver.MainActivity;
import com.melteto.driver.R;
import com.melteto.driver.adapter.ListviewAdapter;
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

import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MyOrderSituationFragment extends Fragment{
	/**
	 * The constructor sets this on every new instance and getInstance returns it, so the instance
	 * created most recently wins; onDestroy clears it.
	 */
	private static MyOrderSituationFragment fragment;
	private View view;
	private LoadingDialog loadDialog;
	private MyApplication app;
	private TextView titleTxt;
	private TextView nolineTxt;
	private TextView startTxt;
	private TextView endTxt;
	private ImageView centerIcon;
	private ListviewAdapter adapter;
	RefreshableView refreshableView;
	private ListView listview;
	private LocalServices lservice;
	private Service service;
	private boolean isPrepared;
	private boolean isLoadData;
	public MyOrderSituationFragment(){
		fragment = this;
	}
	
	public static MyOrderSituationFragment getInstance(){
		if(fragment == null){
			fragment = new MyOrderSituationFragment();
		}
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog and the service helpers are rebuilt each time the view is created, so they
		// are tied to the activity in place at that moment.
		app = (MyApplication)getActivity().getApplication();
		loadDialog = new LoadingDialog(getActivity());
		lservice = new LocalServices(getActivity());
		service = Service.getInstance();
		{
				view = inflater.inflate(R.layout.yuyue_viewapge_item_two,null);
				refreshableView = (RefreshableView)view.findViewById(R.id.refreshable_view);
				// On a pull-to-refresh, the handler waits, closes the refresh indicator and then
				// asks for the list again, so the new reply arrives after the indicator is gone.
				refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							// Blocks the thread that runs onRefresh for 2000 ms before the
							// indicator is finished.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						//刷新数据
						refreshableView.finishRefreshing();
						getData();
					}
				}, 0);
				listview = (ListView) view.findViewById(R.id.yuyue_listview);
				titleTxt = (TextView)view.findViewById(R.id.common_title_title_txt);
				nolineTxt = (TextView)view.findViewById(R.id.yuyu_no_line_txt);
				startTxt = (TextView)view.findViewById(R.id.yuyue_start_station);
				endTxt = (TextView)view.findViewById(R.id.yuyue_end_station);
				centerIcon = (ImageView) view.findViewById(R.id.imageView);
				titleTxt.setText("预约情况");
				isPrepared = true;
		}
		 //设置listview条件点击函数
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
						//获得listview的条目
						LinearLayout layout =(LinearLayout)listview.getChildAt(pos - listview.getFirstVisiblePosition());
						//获得条目里面的电话号码
						TextView et = (TextView)layout.findViewById(R.id.listview_item_phone); 
						String phone = et.getText().toString(); //获取电话号码
						// An empty phone label makes the tap do nothing.
						if(phone != null && !"".equals(phone)){
							//拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone)); 
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
			}
		});
		return view;
	}
	
	private RefreshableView findViewById(int layoutId2) {
		return null;
	}
	/**
	  设置token
	**/
	RequestCallBack<LoginInfo> token_callback = new RequestCallBack<LoginInfo>(LoginInfo.class){

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			// Only status "1" is treated as a key reply; any other status shows the server's
			// message as a toast.
			if("1".equals(responseInfo.result.getStatus())){
				Map<String,String> kmap = responseInfo.result.getResult();
				if(kmap != null){
					KeyInfo keyInfo = new KeyInfo();	
					// Appending "" turns a missing map entry into the text "null" instead of a
					// null field.
					keyInfo.setId(kmap.get("car_driver_id")+"");
					keyInfo.setKey(kmap.get("key")+"");
					keyInfo.setExprice_time(kmap.get("exprice_time")+"");	
					
					// The key is saved before getData runs, so the repeated request reads the new
					// key back from LocalServices.
					lservice.savekey(keyInfo);
					
					getData();
				}

			}else{
				Toast.makeText(getActivity(),responseInfo.result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			
			// A connect timeout and any other failure show different toasts; nothing is retried.
			if(error.isConnectTimeout()){
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}
		
	};
	
	/**
	  获取座位信息回调函数
	**/
	RequestCallBack<CarLineJson> callback = new RequestCallBack<CarLineJson>(CarLineJson.class){

		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {
			// The loading dialog is closed before the status is looked at, so it also closes on an
			// error status.
			if(loadDialog != null && loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			isLoadData = true;
			System.out.println(responseInfo.result.getStatus());
			if(responseInfo.result != null && "1".equals(responseInfo.result.getStatus())){
				CarLineJsonInfo dataInfo = responseInfo.result.getResult();
				//显示listview
				adapter = new ListviewAdapter(getActivity(),dataInfo.getResult());
				listview.setAdapter(adapter);
				
				// Only the first row sets the labels: position "1" shows start_site then end_site,
				// and any other value swaps them, so position "2" with start A and end B shows B
				// as start and A as end.
				List<Map<String,String>> mlist = dataInfo.getResult(); 
				if(mlist != null && mlist.size() > 0){
					Map<String,String> map = mlist.get(0);
					String position = map.get("position");
					if("1".equals(position)){
						startTxt.setText(map.get("start_site")+ "");
						endTxt.setText(map.get("end_site")+"");
					}else{
						startTxt.setText(map.get("end_site")+""); 
						endTxt.setText(map.get("start_site")+"");
					}					
					centerIcon.setVisibility(View.VISIBLE);
					nolineTxt.setVisibility(View.GONE);
				}else{
					startTxt.setText("");
					endTxt.setText("");					
					centerIcon.setVisibility(View.GONE);
					nolineTxt.setVisibility(View.VISIBLE);
				}
				
			}else {	//重新获取token
				// Status 40001 or 40006 starts a token refresh whose success calls getData again;
				// other statuses change nothing on screen.
				if("40001".equals(responseInfo.result.getStatus()) || "40006".equals(responseInfo.result.getStatus())){
					getToken();	
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			
			if(loadDialog != null && loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			
			// On a failed request the screen goes back to the no-line state before the toast.
			startTxt.setText("");
			endTxt.setText("");					
			centerIcon.setVisibility(View.GONE);
			nolineTxt.setVisibility(View.VISIBLE);
			
			if(error.isConnectTimeout()){
				Toast.makeText(getActivity(), "请求超时", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "请求异常", Toast.LENGTH_LONG).show();
			}
		}
		
	};

	/**
	 * 获取新的key
	**/
	private void getToken() {
		// Without a network no token request is sent, and only a toast appears.
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			service.getToken(token_callback);
		}else{
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference lets getInstance build a fresh fragment once this one is
		// destroyed.
		fragment = null;
	}
	
	/**
	 * 获取数据
	 */
	
	public void getData() {
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			KeyInfo kInfo = lservice.getKey();
			LoginItemInfo loginfo = lservice.getLoginItemInfo();
			// When no login id is stored, no request is sent.
			if(loginfo.get_id() != null){	//获取车辆座位列表
				// MainActivity.turnnum is shared static state; a value of zero or less is set to 1
				// before the call, so -1 is sent as "1", while larger values are sent as they are.
				if(MainActivity.turnnum<= 0){
					MainActivity.turnnum = 1;
					service.getCarSeatList(app, loginfo.get_id(),MainActivity.turnnum+"", kInfo.getKey(), callback);
				}else{
					service.getCarSeatList(app, loginfo.get_id(),MainActivity.turnnum+"", kInfo.getKey(), callback);
				}
			}
		}else{
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
		}
		
	}

}
