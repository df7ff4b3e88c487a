/*
 * Shows today's route totals for the driver in up to two panels, each with a start station, an end
 * station and the turnnum count, along with the app version; a long press on the version opens a
 * logout prompt. The view is inflated once and reused. lazyLoad calls getData while the views
 * exist, isVisible holds and no reply has been recorded yet. getData sends the login id,
 * MainActivity.line_id, today's date and the stored key to Service.getLineNum, and callback fills
 * the panels. getToken is reached only from token_callback, which calls it again on status 40001
 * or 40006.
 */
package com.melteto.driver.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melteto.driver.IntercityFragment.ThirdFragment;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MyStatisticsFragment extends BaseFragment{
	/**
	 * Every constructor call sets this and getInstance returns it; onDestroy clears it so the next
	 * getInstance builds a new instance.
	 */
	private static MyStatisticsFragment fragment;
	private View view;
	private LoadingDialog loadDialog;
	private MyApplication app;
	private TextView titleTxt;
	private TextView startTxt;
	private TextView endTxt;
	private TextView startTxt1;
	private TextView endTxt1;
	private TextView banben;
	private TextView numTxt;
	private TextView numTxt1;
	private LinearLayout noDateLayout;
	private RelativeLayout isHasDateLayout;
	private LinearLayout noDateLayout1;
	private RelativeLayout isHasDateLayout1;
	private LocalServices lservice;
	private Service service;
	/**
	 * isPrepared and isLoadData, together with BaseFragment's isVisible, gate lazyLoad: the views
	 * must exist and no reply may have been recorded yet.
	 */
	private boolean isPrepared;
	private boolean isLoadData;
	public MyStatisticsFragment(){
		fragment = this;
	}
	
	public static MyStatisticsFragment getInstance(){
		if(fragment == null){
			fragment = new MyStatisticsFragment();
		}
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (MyApplication)getActivity().getApplication();
						
		// The services and the view tree are built only on the first call; later calls return the
		// same view with the data it already shows.
		if(view == null){
			loadDialog = new LoadingDialog(getActivity());
			lservice = new LocalServices(getActivity());
			service = Service.getInstance();
			view = inflater.inflate(R.layout.distance_statistics_viewpage_three, null);
			noDateLayout = (LinearLayout) view.findViewById(R.id.distance_statistics_nodata);
			isHasDateLayout = (RelativeLayout)view.findViewById(R.id.distance_statistics_ishasdata);
			
			noDateLayout1 = (LinearLayout) view.findViewById(R.id.distance_statistics_nodata1);
			isHasDateLayout1 = (RelativeLayout)view.findViewById(R.id.distance_statistics_ishasdata1);
			
			startTxt = (TextView)view.findViewById(R.id.distance_kaishi);
			endTxt = (TextView)view.findViewById(R.id.distance_jeishu);
			numTxt = (TextView)view.findViewById(R.id.distance_court);
			
			startTxt1 = (TextView)view.findViewById(R.id.distance_kaishi1);
			
			banben = (TextView)view.findViewById(R.id.text_bb);
			
			
			endTxt1 = (TextView)view.findViewById(R.id.distance_jeishu1);
			numTxt1 = (TextView)view.findViewById(R.id.distance_court2);
			
			
			titleTxt = (TextView)view.findViewById(R.id.common_title_title_txt);
			titleTxt.setText("路程统计");
			try {
				// The version name comes from the package manager; if that lookup throws, the
				// label keeps the text it already has from the layout.
				banben.setText("V"+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			banben.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showDialog();
					return true;
				}
			});
			isPrepared = true;
			// lazyLoad is called right after isPrepared is set, so data loads on the first view
			// creation when isVisible is already true.
			lazyLoad();
		}
		// A reused view may still be attached to an earlier container, and a view can have only
		// one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup)view.getParent();
		if(parent != null){
			parent.removeView(view);
		}
		return view;
	}
	
	/**
	  设置token
	**/
	RequestCallBack<LoginInfo> token_callback = new RequestCallBack<LoginInfo>(LoginInfo.class){

		@Override
		public void onSuccess(ResponseInfo<LoginInfo> responseInfo) {
			// On status "1" only the key and its expiry time are copied into the new KeyInfo, each
			// with "" appended, so a missing entry is stored as "null".
			if("1".equals(responseInfo.result.getStatus())){
				Map<String,String> kmap = responseInfo.result.getResult();
				if(kmap != null){
					KeyInfo keyInfo = new KeyInfo();	
					keyInfo.setKey(kmap.get("key")+"");
					keyInfo.setExprice_time(kmap.get("exprice_time")+"");	
					
					lservice.savekey(keyInfo);
					
					getData();
				}

			}else if("40001".equals(responseInfo.result.getStatus()) || "40006".equals(responseInfo.result.getStatus())){
				getToken();
			}else{
				Toast.makeText(getActivity(),responseInfo.result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			
			// A timeout and any other failure show the same toast.
			if(error.isConnectTimeout()){
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
			}
		}
		
	};
	
	/**
	 * 线路里程回调函数
	**/
	RequestCallBack<CarLineJson> callback = new RequestCallBack<CarLineJson>(CarLineJson.class){

		@Override
		public void onSuccess(ResponseInfo<CarLineJson> responseInfo) {
			if(loadDialog != null && loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			// The fragment is marked as loaded before the status check, so lazyLoad does not ask
			// again even after a status other than "1".
			isLoadData = true;
			if(responseInfo.result != null && "1".equals(responseInfo.result.getStatus())){
				CarLineJsonInfo dataInfo = responseInfo.result.getResult();
				if(dataInfo != null){
					List<Map<String,String>> mlist = dataInfo.getResult(); 
					// With two or more rows, the first two fill the upper and lower panels and any
					// further rows are not shown; one row fills only the upper panel; no rows
					// shows both no-data layouts.
					if(mlist != null && mlist.size() >= 2){
						noDateLayout.setVisibility(View.GONE);
						noDateLayout1.setVisibility(View.GONE);
						// position "1" keeps start_site then end_site; any other value swaps them,
						// so position "0" with start A and end B shows B first and A second.
						Map<String,String> map = mlist.get(0);String position = map.get("position");
						if("1".equals(position)){
							startTxt.setText(map.get("start_site")+ "");
							endTxt.setText(map.get("end_site")+"");
						}else{
							startTxt.setText(map.get("end_site")+""); 
							endTxt.setText(map.get("start_site")+"");
						}					
						
						
						// The count is shown as text, so a missing turnnum entry appears as
						// "null".
						numTxt.setText(map.get("turnnum") + "");
						
						// The second row follows the same position rule, applied to the lower
						// panel.
						Map<String,String> map2 = mlist.get(1);String position2 = map2.get("position");
						if("1".equals(position2)){
							startTxt1.setText(map2.get("start_site")+ "");
							endTxt1.setText(map2.get("end_site")+"");
						}else{
							startTxt1.setText(map2.get("end_site")+""); 
							endTxt1.setText(map2.get("start_site")+"");
						}					
						
						
						numTxt1.setText(map2.get("turnnum") + "");
						
						
		
						isHasDateLayout.setVisibility(View.VISIBLE);
						isHasDateLayout1.setVisibility(View.VISIBLE);
						
						
						
					}else if(mlist!=null&&mlist.size()==1){
						noDateLayout.setVisibility(View.GONE);
						// With a single row the lower panel shows its no-data layout, and its data
						// layout is hidden below.
						noDateLayout1.setVisibility(View.VISIBLE);
						Map<String,String> map = mlist.get(0);String position = map.get("position");
						if("1".equals(position)){
							startTxt.setText(map.get("start_site")+ "");
							endTxt.setText(map.get("end_site")+"");
						}else{
							startTxt.setText(map.get("end_site")+""); 
							endTxt.setText(map.get("start_site")+"");
						}					
						
						
						numTxt.setText(map.get("turnnum") + "");
						isHasDateLayout.setVisibility(View.VISIBLE);
						isHasDateLayout1.setVisibility(View.GONE);
					}else if(mlist==null||mlist.size()==0){
						noDateLayout.setVisibility(View.VISIBLE);
						noDateLayout1.setVisibility(View.VISIBLE);
						isHasDateLayout.setVisibility(View.GONE);
						isHasDateLayout1.setVisibility(View.GONE);
					}
					
				}
				
			}else{						
				// Any other status shows the server's message and leaves the panels as they were.
				Toast.makeText(getActivity(),responseInfo.result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			
			if(loadDialog != null && loadDialog.isShowing()){
				loadDialog.dismiss();
			}
						
			// A failure shows both no-data panels; isLoadData stays false, so a later lazyLoad can
			// request again.
			noDateLayout.setVisibility(View.VISIBLE);
			noDateLayout1.setVisibility(View.VISIBLE);
			
			isHasDateLayout.setVisibility(View.GONE);
			isHasDateLayout1.setVisibility(View.GONE);
			
			if(error.isConnectTimeout()){
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
			}
		}
		
	};
	/**
	 * Holds the logout dialog so its button listeners can close it.
	 */
	private CommonAlertDialog dialog = null;
	/**
	 * 获取新的key
	**/
	private void getToken() {
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			service.getToken(token_callback);
		}else{
			Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fragment = null;
	}
	
	/**
	 * 获取车辆路程数据
	 */
	
	public void getData() {
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			KeyInfo kInfo = lservice.getKey();
			LoginItemInfo loginfo = lservice.getLoginItemInfo();
			// The date is sent as yyyy-MM-dd in the device's default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			service.getLineNum(app, loginfo.get_id(), MainActivity.line_id,df.format(new Date()),kInfo.getKey(),callback);
		}else{
			Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	protected void lazyLoad() {
		// All three conditions must hold; once a reply has set isLoadData, later calls send
		// nothing.
		if(!isLoadData && isVisible && isPrepared){		
			getData();		
		}
	}
	/**
	 * 退出登录
	 */
	private void showDialog(){
		// Each long press makes a new dialog and stores it in the field, so the listeners close
		// the dialog shown most recently.
		dialog = new CommonAlertDialog(getActivity());
		dialog.show();
		dialog.setText("提示", "是否注销登录并退出", "确定", "取消");
		
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//清除本地用户数据
				lservice.clearLoginItemInfo();
				dialog.dismiss();
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and keeps the stored login data.
				dialog.dismiss();
			}
		});
	}
}
