// Stand-in for iFlytek MSC SpeechSynthesizer (cloud TTS and speaker): logs each text (tag "SpeechSynthesizer") and reports begin and completion on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechSynthesizer {

	private static String lastText;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.handler.post(new Runnable() {

				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	/** The last text asked to be spoken, for a run to read. */
	public static String getLastText() {
		return lastText;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(String text, final SynthesizerListener listener) {
		Log.i("SpeechSynthesizer", text);
		lastText = text;
		if (listener != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					listener.onSpeakBegin();
					listener.onCompleted(null);
				}
			});
		}
		return 0;
	}
}
