/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech.RecognizerResult; no registry serves it): one piece of recognised text.
 */
package com.iflytek.speech;

public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
