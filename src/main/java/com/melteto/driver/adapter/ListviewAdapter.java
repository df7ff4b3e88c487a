/*
 * Feeds a ListView with the bookings of the current trip. Each row is a string map whose
 * person_num and contact_phone values fill the two texts of order_listview_item. A null list shows
 * as empty, and rows are recycled through convertView.
 */
package com.melteto.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melteto.driver.R;

import java.util.List;
import java.util.Map;

/**
 * 当前趟次的预订列表（座位数，电话）
 */
public class ListviewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public ListviewAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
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
		// Reuses a recycled row when one is offered. Passing parent with attachToRoot false gives
		// the row the parent's layout params without adding it twice.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_listview_item, parent, false);
		}
		TextView numTxt = (TextView) convertView.findViewById(R.id.listview_item_num);
		TextView phoneTxt = (TextView) convertView.findViewById(R.id.listview_item_phone);
		Map<String, String> map = list.get(position);
		numTxt.setText(map.get("person_num"));
		phoneTxt.setText(map.get("contact_phone"));
		return convertView;
	}
}
