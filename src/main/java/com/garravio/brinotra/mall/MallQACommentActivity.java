/*
 * Lets the user write and save one feedback text, showing how many of 2000 characters remain. The
 * header's save button checks that the text is not empty, hides the keyboard and posts it. While
 * the request runs, the button is disabled and a progress dialog is shown. The reply arrives in
 * getResult(Message), and getResult(String) closes the dialog and re-enables the button. On
 * success it sets result code 1, which makes MallQAActivity reload its list, and finishes.
 */
package com.garravio.brinotra.mall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MallQACommentActivity extends HandlerActivity {
	public LinearLayout back;
	public LinearLayout share;
	private final int POST_COMMENT = 1;
	public EditText edCommentContent;
	
	public TextView commentUrplus;
	LoadingDialog LoadingDialog;
	/**
	 * Used only by the remaining-character counter.
	 */
	final int MAX_LENGTH = 2000;
	private int Rest_Length = 2000;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			getResult(bd.getString("str"));
		}
	};
	

	@Override
	public void getResult(Message msg) {
		// Takes the reply text from the str key of the message data.
		final Bundle bd = msg.getData();
		String result = bd.getString("str");
		getResult(result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_qa_comment);
		getIntent();
		setupViews();
	}

	public void setupViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		// The header's share slot is reused as the save button: its image is hidden and a text
		// label is shown.
		share.setVisibility(View.VISIBLE);
		
		ImageView img = (ImageView) findViewById(R.id.right_img);	
		img.setVisibility(View.GONE);
		
		TextView txt = (TextView) findViewById(R.id.right_text);
		txt.setVisibility(View.VISIBLE);
		txt.setText("保存");
		
		TextView mTxtTitle = (TextView) findViewById(R.id.text);
		mTxtTitle.setText("反馈意见");
		
		commentUrplus = (TextView) findViewById(R.id.comment_content_urplus);
		edCommentContent = (EditText) findViewById(R.id.comment_content);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SystemInfoUtil.closeBoard(MallQACommentActivity.this);
				finish();
			}
		});
		edCommentContent.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed from the whole text after each edit. Example: 15 characters typed
				// give 2000-15=1985, shown as 剩余1985个字.
				Rest_Length = MAX_LENGTH - edCommentContent.getText().length();
				commentUrplus.setText("剩余"+Rest_Length+"个字");
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty text only shows a toast and sends nothing; text made only of spaces
				// still counts as content.
				if (edCommentContent.getText().toString().length() < 1) {
					Toast.makeText(MallQACommentActivity.this,
							"亲，写几个字再提交呗~", Toast.LENGTH_SHORT).show();
				} else {
					SystemInfoUtil.closeBoard(MallQACommentActivity.this);
					postComment();

				}

			}

		});
	}

	public void postComment() {
		// Stays disabled until getResult runs, so further taps cannot post again while a request
		// is pending.
		share.setEnabled(false);
		// A new dialog is made for each post; getResult closes the one stored here.
		LoadingDialog = new LoadingDialog();
		LoadingDialog
				.progressDialogShow(MallQACommentActivity.this, "保存中...");
		String strComment = edCommentContent.getText().toString();
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("c", strComment));
		WebAPI.getInstance(this).postData(POST_COMMENT, handler,
				"https://api.brinotra.cn/Mall/AddComment", list);
	}
	
	public void getResult(String result) {
		try {
			// The dialog and the button are restored before parsing, so they recover even when the
			// reply is not valid JSON.
			LoadingDialog.progressDialogClose();
			share.setEnabled(true);
			JSONObject jObj = new JSONObject(result);
			int status = CheckCallback.checkHttpResult(this, jObj);
			// Only status 1 closes the screen; on any other status the text stays in place for
			// another try.
			if(status == 1)
			{		
				// Result code 1 is the value MallQAActivity checks before reloading from page 1.
				setResult(1);
				Toast.makeText(this, "提交成功，我们会尽快回复您的问题。", Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}
}
