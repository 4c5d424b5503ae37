/*
 * Shows the text passed in extra "str" under a fixed title, or nothing when the extra is missing.
 * The view with id new_back closes the screen.
 */
package com.garravio.brinotra.qr;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;

/**
 * 显示扫描到的文字（extra "str"）
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code);
		((TextView) findViewById(R.id.text)).setText(R.string.qr_code_title);
		findViewById(R.id.new_back).setOnClickListener(this);
		String str = getIntent().getStringExtra("str");
		((TextView) findViewById(R.id.qr_text)).setText(str == null ? "" : str);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
