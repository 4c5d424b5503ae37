/*
 * Wraps a Umeng social share controller for posting text and the app icon to several platforms.
 * init stores the context, creates the controller and registers the Sina and Tencent Weibo SSO
 * handlers; it must run first, since context and mController are null until then. shareDialog
 * shows a bottom sheet of ten platform buttons, and each button goes through shareSNS into share,
 * which maps the tag to a platform, sends, and dismisses the dialog. The controller is shared
 * mutable state: each send sets its media and content right before postShare. The host activity
 * must forward onActivityResult to activityResult so that SSO logins reach their handler.
 */
package com.garravio.brinotra.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

public class SNSUtil {
	/**
	 * These values are the tags passed to share. Its switch compares the literal numbers 1 to 10,
	 * so these public, non-final fields must keep these values for the mapping to stay correct.
	 */
	public static int SINA = 1;
	public static int TENCENT = 2;
	public static int WEIXIN = 3;
	public static int WEIXIN_CIRCLE = 4;
	public static int QZONE = 5;
	public static int QQ = 6;
	public static int RENREN = 7;
	public static int DOUBAN = 8;
	public static int EMAIL = 9;
	public static int SMS = 10;
	
	private UMSocialService mController;

	private Context context;
	/**
	 * The latest dialog built by shareDialog; share dismisses it after sending, and it stays null
	 * when share is called without a dialog.
	 */
	private Dialog dialog;
	
	public void init(Context context) {
		this.context = context;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// 新浪微博SSO
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 腾讯微博SSO
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	public void shareDialog(final String shareStr, final String weixinStr, final String weixinUrl,
			DialogInterface.OnDismissListener dismissListener) {
		// Each call builds a new dialog and overwrites the field, so share only dismisses the
		// newest one.
		dialog = new Dialog(context, R.style.FullScreenDialog);

		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.sns_alert, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The sheet sits at the bottom of the screen; once shown, its window is set to
		// Common.getWidth(context) wide and as tall as its content.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.addContentView(view, params);
		dialog.show();
		dialog.getWindow().setLayout(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Back dismisses the dialog; returning false leaves the key unconsumed, so the dialog's
		// own key handling still runs.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return false;
			}
		});
		
		TextView sina = (TextView) view.findViewById(R.id.sina);
		TextView tencent = (TextView) view.findViewById(R.id.tencent);
		TextView weixin = (TextView) view.findViewById(R.id.weixin);
		TextView cricle = (TextView) view.findViewById(R.id.cricle);
		TextView qq = (TextView) view.findViewById(R.id.qq);
		TextView qqZone = (TextView) view.findViewById(R.id.qq_zone);
		TextView renren = (TextView) view.findViewById(R.id.renren);
		TextView douban = (TextView) view.findViewById(R.id.douban);
		TextView email = (TextView) view.findViewById(R.id.email);
		TextView sms = (TextView) view.findViewById(R.id.sms);
		
		// Every button passes all three strings and share picks which to use: weixinStr and
		// weixinUrl for the two WeChat targets, and shareStr for all the others.
		sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(SINA, shareStr, weixinStr, weixinUrl);
			}
		});
		tencent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(TENCENT, shareStr, weixinStr, weixinUrl);
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(WEIXIN, shareStr, weixinStr, weixinUrl);
			}
		});
		cricle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(WEIXIN_CIRCLE, shareStr, weixinStr, weixinUrl);
			}
		});
		qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(QQ, shareStr, weixinStr, weixinUrl);
			}
		});
		qqZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(QZONE, shareStr, weixinStr, weixinUrl);
			}
		});
		renren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(RENREN, shareStr, weixinStr, weixinUrl);
			}
		});
		douban.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(DOUBAN, shareStr, weixinStr, weixinUrl);
			}
		});
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(EMAIL, shareStr, weixinStr, weixinUrl);
			}
		});
		sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSNS(SMS, shareStr, weixinStr, weixinUrl);
			}
		});
		
		// The caller's listener runs whenever the dialog is dismissed, whether by the back key, by
		// share, or in any other way.
		dialog.setOnDismissListener(dismissListener);
		
	}

	/**
	 * Passes its arguments straight to share.
	 */
	public void shareSNS(int tag, String shareStr, String weixinStr, String weixinUrl) {
		share(tag, shareStr, weixinStr, weixinUrl);
	}

	public void share(int tag, String shareStr, String weixinStr, String weixinUrl) {
		SHARE_MEDIA mShareMedia;
		// A tag outside 1 to 10 sends nothing but still reaches the dismiss below. The two WeChat
		// branches assign mShareMedia but post through their own helpers.
		switch (tag) {
		case 1:
			mShareMedia = SHARE_MEDIA.SINA;
			sendMessage(mShareMedia, shareStr);
			break;
		case 2:
			mShareMedia = SHARE_MEDIA.TENCENT;
			sendMessage(mShareMedia, shareStr);
			break;
		case 3:
			mShareMedia = SHARE_MEDIA.WEIXIN;
			sendWeixinMessageWXSceneSession(weixinStr, weixinUrl);
			break;
		case 4:
			mShareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
			sendWeixinMessageWXSceneTimeline(weixinStr, weixinUrl);
			break;
		case 5:
			mShareMedia = SHARE_MEDIA.QZONE;
			sendMessage(mShareMedia, shareStr);
			break;
		case 6:
			// Each QQ share registers the QQ platform with a URL derived from shareStr by
			// Common.getSinaUrl. The cast requires context to be an Activity, or a
			// ClassCastException is thrown.
			mShareMedia = SHARE_MEDIA.QQ;
			System.out.println("shareStr:" + shareStr + "::" + Common.getSinaUrl(shareStr));
			mController.getConfig().supportQQPlatform((Activity) context, Common.getSinaUrl(shareStr));
			sendMessage(mShareMedia, shareStr);
			break;
		case 7:
			mShareMedia = SHARE_MEDIA.RENREN;
			sendMessage(mShareMedia, shareStr);
			break;
		case 8:
			mShareMedia = SHARE_MEDIA.DOUBAN;
			sendMessage(mShareMedia, shareStr);
			break;
		case 9:
			mShareMedia = SHARE_MEDIA.EMAIL;
			sendMessage(mShareMedia, shareStr);
			break;
		case 10:
			mShareMedia = SHARE_MEDIA.SMS;
			sendMessage(mShareMedia, shareStr);
			break;
		default:
			break;
		}
		
		if(dialog != null)
			dialog.dismiss();
	}
	
	private void sendMessage(SHARE_MEDIA mShareMedia, String shareStr) {
		// Every platform other than WeChat gets the app icon, decoded from resources, with an
		// empty title, plus shareStr as the text. The listener's callbacks are empty, so callers
		// get no result.
		UMImage mUMImgBitmap = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		mUMImgBitmap.setTitle("");
		
		mController.setShareMedia(mUMImgBitmap);
		mController.setShareContent(shareStr);
		mController.postShare(context, mShareMedia, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			}
		});
	}
	
	private void sendWeixinMessageWXSceneSession(String shareStr, String weixinUrl) {
		 // The WeChat platform is registered again on each call, with the app id from
		 // Common.getWeiXin and the target URL. The text here is weixinStr as passed by share, and
		 // the icon carries a fixed title and the same target URL.
		 String appId = Common.getWeiXin();
		 // 添加微信平台
		 mController.getConfig().supportWXPlatform(context, appId, weixinUrl);
		 // 分享内容
		 UMImage mUMImgBitmap = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		 mUMImgBitmap.setTitle("分享到微信");
		 mUMImgBitmap.setTargetUrl(weixinUrl);
		 mController.setShareMedia(mUMImgBitmap);
		 mController.setShareContent(shareStr);
		 
		 mController.postShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			}
		});
	}
	
	private void sendWeixinMessageWXSceneTimeline(String circleTitle, String weixinUrl) {
		 String appId = Common.getWeiXin();
		 
		// 支持微信朋友圈
		 UMImage mUMImgBitmap = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		 mController.setShareMedia(mUMImgBitmap);
		 mController.setShareContent("分享到微信");
		 UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(context, appId, weixinUrl);
		 wxCircleHandler.setCircleTitle(circleTitle);
		 mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			}
		 });
	}
	
	/**
	 * Looks up the SSO handler registered for this request code; a code with no handler is
	 * ignored.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		//根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

}
