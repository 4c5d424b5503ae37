/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech.SpeechConfig; no registry serves it): the recording sample rates.
 */
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
