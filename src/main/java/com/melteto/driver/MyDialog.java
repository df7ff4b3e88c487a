/*
 * Shows a confirmation dialog with a title, content text and two buttons, styled by BaseDialog and
 * laid out from my_dialog. The title comes through the constructor, while the content, button
 * labels and click listeners are kept in fields. onCreate copies those fields onto the views only
 * once, so set them all before the dialog is first shown. A button given no listener does nothing
 * when tapped and does not close the dialog.
 */
package com.melteto.driver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 确认对话框（标题，内容，确定/取消）
 */
public class MyDialog extends Dialog {

	private String title;
	private String content;
	/**
	 * Protected so a subclass can replace the button labels in its own constructor, as
	 * UpdateDialog does.
	 */
	protected String positiveText = "确定";
	protected String negativeText = "取消";
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	public MyDialog(Context context, String title) {
		super(context, R.style.BaseDialog);
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_content)).setText(content);
		Button positive = (Button) findViewById(R.id.dialog_positive);
		Button negative = (Button) findViewById(R.id.dialog_negative);
		positive.setText(positiveText);
		negative.setText(negativeText);
		positive.setOnClickListener(positiveListener);
		negative.setOnClickListener(negativeListener);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeListener = listener;
	}
}
