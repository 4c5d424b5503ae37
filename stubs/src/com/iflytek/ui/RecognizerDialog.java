/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.ui.RecognizerDialog; no registry serves it): the "speak now" dialog.
 * There is no microphone here: what the user says comes from a setting, the Java system property
 *   speech.text  (the recognised text; unset or empty = nothing was heard)
 * read at each show(). The dialog shows, then on the main looper hands the text to the listener as one final
 * result (onResults(list, true)) and ends with onEnd(null); with nothing heard it ends with onEnd(error
 * ERROR_NO_SPEECH). The dialog closes itself after answering.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	public static final int ERROR_NO_SPEECH = 10118;

	private final String initParams;
	private RecognizerDialogListener listener;
	private String engine;
	private String engineParams;
	private String grammar;
	private SpeechConfig.RATE sampleRate = SpeechConfig.RATE.rate16k;
	private final Handler handler;

	/**
	 * The init params, such as the app id, are only stored in this stub and nothing checks them,
	 * while the iFlytek dialog uses them to set itself up.
	 */
	public RecognizerDialog(Context context, String initParams) {
		super(context);
		this.initParams = initParams;
		handler = new Handler(context.getMainLooper());
		TextView tip = new TextView(context);
		tip.setText("请说话...");
		tip.setPadding(40, 40, 40, 40);
		setContentView(tip);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * The engine, its params, the grammar and the sample rate are only stored here and never
	 * change what is heard, while the iFlytek dialog uses them to set up recognition.
	 */
	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
		this.engineParams = params;
		this.grammar = grammar;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
		this.sampleRate = rate;
	}

	@Override
	public void show() {
		super.show();
		final String heard = System.getProperty("speech.text");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isShowing()) {
					return;// cancelled by the user
				}
				dismiss();
				if (listener == null) {
					return;
				}
				if (heard == null || heard.trim().length() == 0) {
					listener.onEnd(new SpeechError(ERROR_NO_SPEECH, "no speech"));
					return;
				}
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(heard));
				listener.onResults(results, true);
				listener.onEnd(null);
			}
		});
	}
}
