/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech.SpeechError; no registry serves it): an error with its code.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
