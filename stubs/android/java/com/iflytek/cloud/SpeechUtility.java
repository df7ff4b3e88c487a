// Stand-in for iFlytek MSC SpeechUtility: no cloud account to set up, the stand-in speaks into the log.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		// The params are ignored here; iFlytek's SDK reads the app id from them.
		return new SpeechUtility();
	}
}
