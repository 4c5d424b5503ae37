/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.speech.SpeechListener; no registry serves it).
 */
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onData(byte[] data);

	void onEnd(SpeechError error);

	void onEvent(int eventType, Bundle params);
}
