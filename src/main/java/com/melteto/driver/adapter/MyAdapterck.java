/*
 * Lists the car's accepted intercity orders, each a string map, in intercity_order_item rows that
 * show from_site - to_site, the seat count and the phone. Tapping a row opens the Baidu activity
 * and passes that order's order_id, contact_phone and person_num as string extras.
 */
package com.melteto.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melteto.driver.R;
import com.melteto.driver.service.Baidu;

import java.util.List;
import java.util.Map;

/**
 * 车辆已接的城际订单（在载客），点击查看订单地图
 */
public class MyAdapterck extends BaseAdapter {

	private List<Map<String, String>> list;
	private Context context;

	public MyAdapterck(List<Map<String, String>> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.intercity_order_item, parent, false);
		}
		TextView siteTxt = (TextView) convertView.findViewById(R.id.order_item_site);
		TextView numTxt = (TextView) convertView.findViewById(R.id.order_item_num);
		TextView phoneTxt = (TextView) convertView.findViewById(R.id.order_item_phone);
		// Final so the click listener below can capture this row's map. The listener is replaced
		// on every getView, so a recycled row always opens the order it now shows.
		final Map<String, String> map = list.get(position);
		// A missing key prints as "null" through string concatenation, e.g. "null - Airport".
		siteTxt.setText(map.get("from_site") + " - " + map.get("to_site"));
		numTxt.setText(map.get("person_num"));
		phoneTxt.setText(map.get("contact_phone"));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 查看订单地图
				Intent intent = new Intent(context, Baidu.class);
				intent.putExtra("order_id", map.get("order_id"));
				intent.putExtra("contact_phone", map.get("contact_phone"));
				intent.putExtra("person_num", map.get("person_num"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
