/*
 * A MyDialog preset with the new-version title, prompt and button labels; callers still attach the
 * listeners.
 */
package com.melteto.driver;

import android.content.Context;

/**
 * 版本更新对话框（立即更新/以后再说）
 */
public class UpdateDialog extends MyDialog {

	public UpdateDialog(Context context) {
		super(context, "发现新版本");
		setContent("发现新版本，是否立即更新？");
		positiveText = "立即更新";
		negativeText = "以后再说";
	}
}
