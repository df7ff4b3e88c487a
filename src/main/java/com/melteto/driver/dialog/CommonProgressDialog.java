/*
 * A plain ProgressDialog under its own name that adds no behaviour.
 */
package com.melteto.driver.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载更新进度框
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}
}
