/*
 * Pull-to-refresh container that watches each touch before passing it on unchanged. It shows its
 * header text while a pull that started at the list's top goes down. On release past
 * refreshDistance it calls onRefresh on a new thread.
 */
package com.melteto.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局，包含一个列表，列表在顶部时下拉松开即刷新
 */
public class RefreshableView extends LinearLayout {

	private PullToRefreshListener mListener;
	// 下拉提示
	private TextView headerTxt;
	// 下拉多少距离松开刷新
	private int refreshDistance;
	private float downY;
	private boolean ableToPull;
	private boolean releaseToRefresh;
	/**
	 * Volatile because finishRefreshing may clear it from the refresh thread while touch handling
	 * reads it on the main thread.
	 */
	private volatile boolean refreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		headerTxt = new TextView(context);
		headerTxt.setGravity(Gravity.CENTER);
		headerTxt.setPadding(0, 20, 0, 20);
		headerTxt.setVisibility(View.GONE);
		addView(headerTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 注册下拉刷新监听
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/**
	 * 刷新结束（可在后台线程调用）
	 */
	public void finishRefreshing() {
		// Clearing the flag first lets the next pull start at once; post moves the header change
		// onto the UI thread.
		refreshing = false;
		post(new Runnable() {
			@Override
			public void run() {
				headerTxt.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			// Decided once per gesture: a pull that starts mid-list or during a refresh is ignored
			// until the next down.
			ableToPull = !refreshing && isListOnTop();
			releaseToRefresh = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ableToPull) {
				releaseToRefresh = ev.getRawY() - downY > refreshDistance;
				headerTxt.setText(releaseToRefresh ? "释放立即刷新" : "下拉可以刷新");
				headerTxt.setVisibility(ev.getRawY() > downY ? View.VISIBLE : View.GONE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (ableToPull && releaseToRefresh && mListener != null) {
				refreshing = true;
				headerTxt.setText("正在刷新...");
				// onRefresh runs off the UI thread and must end with finishRefreshing, or later
				// pulls stay blocked and the header stays shown.
				new Thread() {
					@Override
					public void run() {
						mListener.onRefresh();
					}
				}.start();
			} else if (!refreshing) {
				headerTxt.setVisibility(View.GONE);
			}
			ableToPull = false;
			releaseToRefresh = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				headerTxt.setVisibility(View.GONE);
			}
			ableToPull = false;
			releaseToRefresh = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 列表是否在顶部
	private boolean isListOnTop() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				AbsListView list = (AbsListView) getChildAt(i);
				View first = list.getChildAt(0);
				// An empty list counts as on top. Otherwise the first row must be the adapter's
				// first and must not be scrolled under the top padding.
				return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
			}
		}
		return true;
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
