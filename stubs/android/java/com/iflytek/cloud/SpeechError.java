// Stand-in for iFlytek MSC SpeechError: a speech error (the stand-in never reports one).
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public SpeechError(String description) {
		super(description);
	}

	public String getErrorDescription() {
		return getMessage();
	}
}
