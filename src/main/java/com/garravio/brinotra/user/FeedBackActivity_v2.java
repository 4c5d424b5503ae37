/*
 * Collects free-text feedback and sends it to the server. The header fragment calls back into
 * SetButton to turn its right button into the send button. That button checks the text and calls
 * addAppFeedBack, which shows a progress dialog and posts the text. The reply returns through the
 * handler to getResult and then setFeedBack, which closes the dialog and clears the input on
 * success.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.fragment.IChangeHeadRightButton;
import com.garravio.brinotra.handler.HandlerFragmentActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity_v2 extends HandlerFragmentActivity implements View.OnClickListener,IChangeHeadRightButton{
	TextView feedback_contact_v2;
	EditText feedback_content_v2;
	LoadingDialog loadingDialog;
	HeaderFragment headerFragment;
	Intent intent;
	JSONObject jsonObj;

	/**
	 * Message code that ties the request in addAppFeedBack to its reply in getResult.
	 */
	final int ADDAPPFEEDBACK=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_v2);
		
		initView();
		
		initData();
	}

	private void initView() {
		getHeaderFragment();
		feedback_contact_v2=(TextView) findViewById(R.id.feedback_contact_v2);
		feedback_content_v2=(EditText) findViewById(R.id.feedback_content_v2);
		loadingDialog = new LoadingDialog();
	}
	

	@Override
	public void onClick(View v) {
		

	}
	/**
	 * The header fragment is created once (type 1, with the title) and reused, replacing the
	 * contents of feedback_title_v2 under the tag "header".
	 */
	public void getHeaderFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(headerFragment == null){
			headerFragment=HeaderFragment.newInstanceForChange(1,"意见反馈");
		}
		ft.replace(R.id.feedback_title_v2, headerFragment, "header");
		ft.commit();	
	}

	public void initData() {
	}

	/**
	 * The text is sent as "c"; the progress dialog stays up until setFeedBack handles the reply.
	 */
	public void addAppFeedBack(String strContent){
		loadingDialog.progressDialogShow(this, "处理中...");
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("c", strContent));
		WebAPI.getInstance(FeedBackActivity_v2.this).postData(ADDAPPFEEDBACK, handler, "https://api.vendor.example/Mall/AddAppFeedBack", list);
	}

	@Override
	public void getResult(Message msg) {
		Bundle bd;
		bd = msg.getData();
		switch (msg.what) {
		case ADDAPPFEEDBACK:
			setFeedBack(bd.getString("str"));
			break;
			
		default:
			break;
		
		}
	}

	public void setFeedBack(String str) {
		int m;
		try {
			jsonObj = new JSONObject(str);
			m = CheckCallback.checkHttpResult(FeedBackActivity_v2.this, jsonObj);
			// Reached only when the reply parses; a JSONException skips closing the dialog.
			loadingDialog.progressDialogClose();
			if(m==1){
				// Only a result of 1 clears the input and thanks the user; other results leave the
				// text in place.
				feedback_content_v2.setText("");
				Toast.makeText(this, "谢谢你提的宝贵意见！", Toast.LENGTH_SHORT).show();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SetButton(LinearLayout new_share) {
		TextView text=(TextView)new_share.findViewById(R.id.right_text);	
		ImageView img=(ImageView)new_share.findViewById(R.id.right_img);		
		img.setVisibility(View.GONE);
		text.setVisibility(View.VISIBLE);		
		text.setText("发送");

		new_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strText=feedback_content_v2.getText().toString();
				System.out.println(strText);
				// Empty text puts an error on the field and sends no request.
				if(TextUtils.isEmpty(strText)){
					feedback_content_v2.setError("请在这里填入反馈的内容!");
				}else{
					addAppFeedBack(strText);
				}
				
			}
		});		
	}
}
