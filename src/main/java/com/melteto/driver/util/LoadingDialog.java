/*
 * Shows a modal loading dialog with a spinner and a message, then dismisses itself and later
 * reports a result code to a listener. onCreate inflates the layout and sizes the spinner. The
 * finish methods hide the view, record a state and delay, and call closeDialog. closeDialog
 * dismisses at once and, after the delay, calls the listener on the activity's UI thread. The
 * state is captured before dismissal because onDismiss resets it to 0.
 */
package com.melteto.driver.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melteto.driver.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {
	private TextView msg_txt;// 提示信息
	private ProgressBar probar;
	private LinearLayout bgLayout;
	private String message = null;
	private Activity activity;
	/**
	 * Result code passed to the listener; reset to 0 on every dismiss.
	 */
	private int state;
	/**
	 * Delay in milliseconds between dismissing and notifying the listener.
	 */
	private int post_time = 0;

	private int width;
	private LinearLayout.LayoutParams params;

	private OnLoadingDialogResultListener listener;
	/**
	 * Echoed back to the listener so one listener can tell several dialogs apart.
	 */
	private int tag = 0;
	private View view;

	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final int WARN = 3;

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the first back-key event so the back button cannot close the dialog;
			// repeated key events return false.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	public LoadingDialog(Activity context) {
		super(context, R.style.LoadDialog);
		activity = context;
		message = "正在加载...";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.common_loading_layout, null);
		msg_txt = (TextView) view.findViewById(R.id.common_loading_msg);
		probar = (ProgressBar) view.findViewById(R.id.common_loading_probar);
		bgLayout = (LinearLayout) view.findViewById(R.id.common_loading_bg_layout);
		msg_txt.setText(message);

		// The spinner is a square one eighth of the screen width (1/6 × 3/4), e.g. 1080 px wide
		// gives 135 px.
		int width = (int) (ViewUtil.getScreenWidth(activity) * 1 / 6.0 * (3 / 4.0));
		ViewUtil.measureView(msg_txt);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, width);
		probar.setLayoutParams(param);

		setContentView(view, new LinearLayout.LayoutParams(ViewUtil.getScreenWidth(activity),
				ViewUtil.getScreenHeight(activity)));
		setOnDismissListener(this);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * msg_txt only exists after onCreate, so calling this before the dialog is first created
	 * throws NullPointerException.
	 */
	public void setText(String message) {
		this.message = message;
		msg_txt.setText(this.message);
	}

	public void setText(int resId) {
		setText(getContext().getResources().getString(resId));
	}

	public void setLoadBg(boolean hasBg) {
		if (hasBg) {
			bgLayout.setBackgroundResource(R.drawable.load_bg);
		} else {
			bgLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		}
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setOnLoadingDialogResultListener(OnLoadingDialogResultListener listener) {
		this.listener = listener;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Makes the view visible again, because the finish methods set it to GONE.
	 */
	public void show() {
		super.show();
		view.setVisibility(View.VISIBLE);
		probar.setVisibility(View.VISIBLE);
		msg_txt.setText(message);
	}

	public void setFinishSuccess(String msg, int time) {

		state = SUCCESS;
		post_time = time;
		view.setVisibility(View.GONE);
		closeDialog();
	}

	public void setFinishSuccess() {
		state = SUCCESS;
		post_time = 1000;
		// Unlike the other overloads, this one checks view for null, which it is before onCreate
		// has run.
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		closeDialog();
	}

	public void setFinishSuccess(int time) {
		state = SUCCESS;
		post_time = time;
		view.setVisibility(View.GONE);
		closeDialog();
	}

	private void closeDialog() {
		final Timer t = new Timer();
		// Copied before dismiss(), because onDismiss sets state to 0. For example, after
		// setFinishSuccess() the listener gets (tag, 1) about 1000 ms later.
		final int result = state;
		dismiss();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on a background thread, so the listener call is posted to the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.dialogResult(tag, result);
						}
					}
				});
				// Stops the one-shot timer's thread once the task has run.
				t.cancel();
			}
		}, post_time);
	}

	public interface OnLoadingDialogResultListener {
		public void dialogResult(int tag, int state);
	}

	public void onDismiss(DialogInterface arg0) {
		state = 0;
	}
}
