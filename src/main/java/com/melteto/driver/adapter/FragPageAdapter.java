/*
 * Serves a fixed list of fragments to a ViewPager by position. The list is kept by reference, so
 * its size is the page count, and an index past its end throws from List.get.
 */
package com.melteto.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面ViewPager的Fragment适配器
 */
public class FragPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public FragPageAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
