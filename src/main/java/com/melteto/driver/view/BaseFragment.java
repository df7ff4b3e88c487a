/*
 * Tracks the user-visible hint in isVisible. On each switch to visible it calls lazyLoad once the
 * view exists, so lazyLoad may run many times.
 */
package com.melteto.driver.view;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment，页面可见时加载数据
 */
public abstract class BaseFragment extends Fragment {

	// 页面是否可见
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
		}
	}

	// 页面可见，视图未创建时由onCreateView加载
	protected void onVisible() {
		if (getView() != null) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
