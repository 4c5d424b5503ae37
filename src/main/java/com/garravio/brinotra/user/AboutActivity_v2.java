/*
 * Shows the app's About screen. onCreate inflates the layout, initView binds the views, adds the
 * header fragment and registers this activity as click listener, and initData fills in the icon,
 * version, tagline and app name. Both setup steps branch on the value returned by
 * Common.checkMall, which decides the visit label, the site that is opened and whether the extra
 * row shows. onClick routes taps to the feedback screen or to an external site.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.SystemInfoUtil;

public class AboutActivity_v2 extends FragmentActivity implements View.OnClickListener{
	Intent intent;
	
	final int SHARE=1;
	private TextView about_visit_v2;
	private TextView about_feedback_v2;
	private HeaderFragment headerFragment;
	private ImageView about_icon_v2;
	private TextView about_appname_v2;
	private TextView about_version_v2;
	private TextView about_visit_other_v2;
	private TextView about_desc_v2;
	private LinearLayout about_visit_other_layout_v2;
	String sAppName;
	String strVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.about_v2);
		
		initView();
		
		initData();
		
	}
	private void initView() {
		about_visit_v2=(TextView) findViewById(R.id.about_visit_v2);
		// When checkMall returns 29 the visit label is rebuilt from the app name; otherwise it
		// keeps the layout's text. onClick repeats the same test so the link matches the label.
		if(Common.checkMall(this)==29){
			about_visit_v2.setText("访问"+Common.getAppName(this)+"官网");
		}
		about_feedback_v2=(TextView) findViewById(R.id.about_feedback_v2);
		about_icon_v2=(ImageView) findViewById(R.id.about_icon_v2);
		about_appname_v2 =(TextView) findViewById(R.id.about_appname_v2);
		about_version_v2 =(TextView) findViewById(R.id.about_version_v2);
		about_visit_other_v2 = (TextView) findViewById(R.id.about_visit_other_v2);
		about_desc_v2 = (TextView) findViewById(R.id.about_desc_v2);
		about_visit_other_layout_v2 = (LinearLayout) findViewById(R.id.about_visit_other_layout_v2);
		getHeaderFragment();
		about_feedback_v2.setOnClickListener(this);
		about_visit_v2.setOnClickListener(this);
		about_visit_other_layout_v2.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.about_feedback_v2){
			intent = new Intent(this, FeedBackActivity_v2.class);
			startActivity(intent);
		}else if(v.getId()==R.id.about_visit_v2){
			// Each branch builds an ACTION_VIEW intent for a web address, so the system hands it
			// to a browser or another URL handler.
			if(Common.checkMall(this)==29){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.partner-a.example/"));
			}else{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
			}
			startActivity(intent);
		}else if(v.getId()==R.id.about_visit_other_layout_v2){
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.partner-b.example"));
			startActivity(intent);
		}
	}
	
	/**
	 * An existing headerFragment is reused, and replace swaps out whatever sits in about_title_v2,
	 * so calling this again does not stack headers.
	 */
	public void getHeaderFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(headerFragment == null){
			headerFragment=HeaderFragment.newInstance("关于");
		}
		ft.replace(R.id.about_title_v2, headerFragment, "header");
		ft.commit();	
	}
	
	public void initData() {
		// The icon resource is cast to BitmapDrawable, so it must be a bitmap drawable or the cast
		// throws ClassCastException. A rounded copy is made by ImageUtil.toRoundCorner with 10 as
		// its second argument.
		about_icon_v2.setImageBitmap(ImageUtil.toRoundCorner(((BitmapDrawable)getResources().getDrawable(R.drawable.icon)).getBitmap(), 10));
		strVersion = "Version "+SystemInfoUtil.getVersionName(this);
		about_version_v2.setText(strVersion);
		about_desc_v2.setText("\"手机上的商场,指尖上的生活\"");
		sAppName=Common.getAppName(this);
		// The extra visit row is shown, and the name gets a suffix, only when checkMall returns
		// 15. Its tap is handled in onClick.
		if(Common.checkMall(this)==15){
			about_visit_other_v2.setText(String.format("访问%s官网", sAppName));
			about_visit_other_layout_v2.setVisibility(View.VISIBLE);
			
			// app name in a larger font, platform suffix in a smaller one
			SpannableString ss = new SpannableString( String.format("%s  @%s", sAppName,"示例平台" ));
		    // The spans split at sAppName.length(). For a four-character name the text is 11
		    // characters long: 0..4 gets 18dp, and 4..11 (two spaces, the @ and the suffix) gets
		    // 14dp. The true flag gives the size in dp rather than pixels.
		    ss.setSpan( new AbsoluteSizeSpan(18,true), 0, sAppName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    ss.setSpan( new AbsoluteSizeSpan(14,true), sAppName.length(), ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			about_appname_v2.setText(ss);
		}else{
			about_appname_v2.setText(sAppName);
		}
		
	}

}
