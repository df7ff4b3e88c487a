/*
 * A reusable confirm dialog in the BaseDialog style that shows a title, a message and a bottom bar
 * with confirm and cancel texts. Its views are looked up only in onCreate, which the Dialog runs
 * when it is first shown, so the text, listener and hide methods work only after that.
 * setViewParams must be called before onCreate to have any effect. A positive width ratio replaces
 * any params with a width derived from the screen. Cancel dismisses by default, while confirm does
 * nothing until setSureListener gives it a listener.
 */
package com.melteto.driver.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melteto.driver.R;
import com.melteto.driver.util.ViewUtil;

public class CommonAlertDialog  extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView titleTxt;
	private TextView contentTxt;
	private TextView sureTxt;
	private TextView cancelTxt;
	private LinearLayout bottomLayout;
	// 宽度占屏幕宽度的比例
	private float widthScale = 0f;
	// dialog的布局
	private LinearLayout.LayoutParams params;

	public CommonAlertDialog(Activity context) {
		super(context, R.style.BaseDialog);
		this.context = context;
	}

	public CommonAlertDialog(Context context) {
		super(context, R.style.BaseDialog);
		this.context = context;
	}

	/**
	 * Stores a width ratio; any value above zero makes onCreate size the content from the screen
	 * width instead of using params.
	 */
	public CommonAlertDialog(Context context, float widthScale) {
		super(context, R.style.BaseDialog);
		this.context = context;
		this.widthScale = widthScale;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 填充view
		View view = getLayoutInflater().inflate(
				R.layout.common_dialog_layout, null);

		// 对话框底部按钮栏
		bottomLayout = (LinearLayout) view
				.findViewById(R.id.common_dialog_bottom_layout);

		titleTxt = (TextView) view.findViewById(R.id.common_dialog_title_txt);
		// 对话框内容
		contentTxt = (TextView) view
				.findViewById(R.id.common_dialog_content_txt);
		// 对话框确定
		sureTxt = (TextView) view.findViewById(R.id.common_dialog_sure_txt);
		// 对话框取消
		cancelTxt = (TextView) view.findViewById(R.id.common_dialog_cancel_txt);
		// 取消点击事件
		cancelTxt.setOnClickListener(this);
		sureTxt.setOnClickListener(this);
		// Worked example: a 1080-pixel-wide screen with widthScale 0.8 gives a width of 864 and a
		// minimum height of 432; this branch overwrites anything passed to setViewParams.
		if (widthScale > 0) {

			// Reads the window attributes, centres the window, then writes the same attributes
			// object back.
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			this.getWindow().setAttributes(lp);
			// 计算宽度
			int dialog_width = (int) (ViewUtil.getScreenWidth(context) * widthScale);
			view.setMinimumHeight(dialog_width / 2);
			params = new LinearLayout.LayoutParams(dialog_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// Without a ratio or setViewParams, the content keeps the sizes the inflated layout gives
		// it.
		if (params == null) {
			setContentView(view);
		} else {
			setContentView(view, params);
		}
	}

	public void setText(String content) {
		contentTxt.setText(content);
	}

	/**
	 * 隐藏标题栏
	 */
	public void hadeTitleLayout() {
		titleTxt.setVisibility(View.GONE);
	}


	/**
	 * 设置content和title
	 * @param title
	 * @param content
     */
	public void setText(String title, String content) {
		titleTxt.setText(title);
		contentTxt.setText(content);
	}

	/**
	 * 设置content ， title , sure
	 * @param title
	 * @param content
	 * @param sure
     */
	public void setText(String title, String content, String sure) {
		titleTxt.setText(title);
		contentTxt.setText(content);
		sureTxt.setText(sure);
	}

	/**
	 * 设置content ， title , sure ,cancel
	 * @param title
	 * @param content
	 * @param sure
     * @param cancel
     */
	public void setText(String title, String content, String sure, String cancel) {
		titleTxt.setText(title);
		contentTxt.setText(content);
		sureTxt.setText(sure);
		cancelTxt.setText(cancel);
	}

	/**
	 * Replaces the listener set in onCreate; the dialog stays open after a confirm click unless
	 * the new listener dismisses it.
	 */
	public void setSureListener(View.OnClickListener listener) {
		sureTxt.setOnClickListener(listener);
	}

	/**
	 * Replaces the dismissing listener from onCreate, so the given listener must call dismiss
	 * itself if the dialog should close.
	 */
	public void setCancelListener(View.OnClickListener listener) {
		cancelTxt.setOnClickListener(listener);
	}

	/**
	 * 设置dialog布局的参数
	 *
	 * @param params
     */
	public void setViewParams(LinearLayout.LayoutParams params) {
		this.params = params;
	}

	/**
	 * 隐藏底部
	 */
	public void hiddBottomBtn() {
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// While the default listeners are in place, both texts land here; only the cancel id
		// dismisses, and the confirm id falls to default and does nothing.
		switch (v.getId()) {
			case R.id.common_dialog_cancel_txt:
				dismiss();
				break;
			default:
				break;
		}
	}
}
