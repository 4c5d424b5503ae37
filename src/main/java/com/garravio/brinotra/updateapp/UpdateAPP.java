/*
 * Checks a server for a newer build of the app, prompts the user, downloads the APK on a
 * background thread and hands it to the system installer. Both checks post to the same endpoint
 * through WebAPI, and the JSON reply comes back to mHandler under the message code that was sent.
 * The handler stores url, apkName, msgStr and newVersionName in fields that alertDialog, download
 * and installAPK read later, so a reply must be handled before those run. The download thread
 * reports progress and completion through the same handler, which updates a single notification
 * and finally installs.
 */
package com.garravio.brinotra.updateapp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAPP {
	
	/**查询后台是否更新*/
	public final static int CHECK_UPDATE_APP=0x0A;
	/**手动检查更新*/
	public final static int UPDATE_APP=0x0B;
	/**
	 * 新版本号
	 */
	private String newVersionName = "";
	/**
	 * 新版本下载地址
	 */
	private  String url;
	/**
	 * 新版本名
	 */
	private  String apkName;
	/**
	 * 更新内容
	 */
	private String msgStr;
	
	/**
	 * Built by creatNotification and reused by every progress update, so creatNotification must
	 * run before any progress message is handled.
	 */
	private Notification notification;
	
	Message msg=null;
	/**
	 * 更新对话框
	 */
	AlertDialog alertDialog;
	/**
	 * 消息
	 */
	Handler mHandler = new Handler() {
		// Switches on msg.what; the two JSON cases expect the raw response text under the key
		// "str" in the message data.
		public void handleMessage(android.os.Message msg) {
			Bundle data =null;
			data = msg.getData();
			switch (msg.what) {
			case Constant.IS_CONN:// 检测网络
				isConn();
				break;
			case UPDATE_APP:
				try {
					// getString throws JSONException if any of these keys is absent, and then the
					// rest of the case is skipped after the stack trace is printed.
					JSONObject tempJSONObject = new JSONObject(data.getString("str"));
					String mv = tempJSONObject.getString("mv");
					String v = tempJSONObject.getString("v");
					url = tempJSONObject.getString("u");
					apkName = tempJSONObject.getString("n");
					msgStr = tempJSONObject.getString("c");
					newVersionName = tempJSONObject.getString("vn");
					if(checkVersion(v)){
	               		alertDialog(false);
					}else{
						mCheckCode.noUpdate();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				break;
			case CHECK_UPDATE_APP:
				try {
					JSONObject tempJSONObject = new JSONObject(data.getString("str"));
					String mv = tempJSONObject.getString("mv");
					String v = tempJSONObject.getString("v");
					url = tempJSONObject.getString("u");
					apkName = tempJSONObject.getString("n");
					msgStr = tempJSONObject.getString("c");
					newVersionName = tempJSONObject.getString("vn");
					
					// Called here only for its side effects (setting the new-version flag or
					// deleting a same-version APK); its result is tested again further down.
					checkVersion(v);//获取本地版本号
					// The forced path ignores checkDate, so it prompts on every check; with "mv"
					// "12" and an installed versionCode of 12, the update is forced and the text
					// comes from "mc".
					if(checkMinVersion(mv)){
						//强制更新
						msgStr = tempJSONObject.getString("mc");
						alertDialog(true);
					}else if(checkDate()){
						//非强制更新
						if(checkVersion(v)){
		               		alertDialog(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Progress posted by the download listener; when size or length is zero nothing is
			// shown, which also avoids dividing by zero.
			case 1:// 下载进度
				int size = data.getInt("size");// 获取当前下载的大小
				int length = data.getInt("length");
				if (size != 0 && length != 0) {
					// The cast to long comes before the multiplication, because size * 100 in int
					// arithmetic overflows once size passes about 21 million bytes; size 512 and
					// length 2048 give 25.
					long pros = (long) size * 100 / length;
					if (pros == 100) {
						notification.contentView.setTextViewText(R.id.notificationTitle,	"下载完成 " );
					} else {
						notification.contentView.setTextViewText(R.id.notificationTitle,	"正在下载" );
					}
					notification.contentView.setTextColor(R.id.notificationTitle,Color.WHITE);
					notification.contentView.setTextViewText(R.id.notificationPercent, pros+ "%");
					notification.contentView.setProgressBar(R.id.notificationProgress, 100,(int) pros,	false);
					// Reuses the id from creatNotification, so this replaces the existing
					// notification instead of adding another.
					notificationManager.notify(123456789, notification);
				}
				break;
			case Constant.UPDATE_PROGRESS:// 更新进度条
				updateProgress();
				break;
			case Constant.INSTALL_APK:// 下载完成，安装
				installAPK();
				break;
			}
		}
	};
	/**
	 * 通知
	 */
	private NotificationManager notificationManager;
	/**
	 * 等待网络连接
	 */
	boolean waiting = true;
	/**
	 * 下载线程
	 */
	private DownFile task;
	private UpdateAppUtil util ;
	private CheckCode mCheckCode;
	private Context context;
	/**
	 * 下载的apk
	 */
	private String fileName=null;
	public void setCheckCode(CheckCode mCheckCode){
		this.mCheckCode = mCheckCode;
	}
	public UpdateAPP(Context context){
		this.context = context;
		util = new UpdateAppUtil(context);
	}
	
	/**
	 * 手动检查更新，无新版本时回调noUpdate
	 * */ 
	public void appUpdate(CheckCode mCheckCode){
		// The callback is stored before the request so that the UPDATE_APP reply can call noUpdate
		// on it.
		this.mCheckCode = mCheckCode;
		List<BasicNameValuePair> mParams = new ArrayList<BasicNameValuePair>();
		WebAPI mWebAPI = new WebAPI(context);
		mWebAPI.postData(UPDATE_APP, mHandler, "https://api.shop-platform.example/app/GetAPKVers", mParams);
	}
	
	/**
	 * 检测是否有新版本
	 * */
	public void checkIsNew() {
		List<BasicNameValuePair> mParams = new ArrayList<BasicNameValuePair>();
		WebAPI mWebAPI = new WebAPI(context);
		mWebAPI.postData(CHECK_UPDATE_APP, mHandler, "https://api.shop-platform.example/app/GetAPKVers", mParams);
	}
	
	/**
	 * 检测是否当天是否更新
	 * */ 
	private boolean checkDate(){
		// The stored value is the day of the month written by alertDialog; with "15" stored and
		// today the 15th, this returns false. An empty store leaves 0, which never matches because
		// getDate returns 1 to 31.
		int updateDate=0;
		if(!TextUtils.isEmpty(new LocalData(context).getUpdateDate())){
			updateDate = Integer.parseInt(new LocalData(context).getUpdateDate());
		}
		int nowDate = new Date().getDate();
		if(updateDate==nowDate){
			return false;
		}
		return true;
	}
	
	/**
	 * 检测网络状态
	 * */
	public void isConn() {
		// Polls once a second until the network is up. The download starts only if the connection
		// type is not -1, but polling stops as soon as a connection is seen either way.
		while (waiting) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}// 等待1秒
			Common.println("util.isNetworkConnected():"+util.isNetworkConnected());
			if (util.isNetworkConnected()) {// 如果网络连通
				if (util.getConnectedType() != -1) {
					creatNotification();
					download();
				} 
				waiting = false;
			} 
		}
	}

	/**
	 * 检测是否已经下载
	 * */ 
	public boolean checkIsDown(String str){
		// Reads the archive at util.getPath() plus apkName and compares its versionName with str;
		// a missing or unparsable file gives false.
		boolean isDownloaded = false;
		String uri = util.getPath() + apkName;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(uri,
		PackageManager.GET_ACTIVITIES);
		if (info != null) {
		String versionName = info.versionName.toString();
		if (versionName.equals(str)) {
			isDownloaded = true;
		} else {
			isDownloaded = false;
		}
		} else {
		isDownloaded = false;
		}
		return isDownloaded;
	}
	
	/**
	 * 检测是否要更新
	 * */
	public boolean checkVersion(String str) {
		try {
			PackageInfo packageInfo = context.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// The installed versionCode, not the versionName, is what gets compared.
			String clientVersionName = packageInfo.versionCode + "";
			Common.println("serverVersionName:" + str + ":clientVersionName:"
					+ clientVersionName);
			// With "v" "13" and versionCode 12 this returns true and sets the flag. With equal
			// values, a downloaded APK of that version is deleted. A non-numeric "v" throws
			// NumberFormatException, which is not caught here.
			if (Float.parseFloat(str) > Float.parseFloat(clientVersionName)) {
				BrinotraApplication.getInstance().setIsNewVersion(true);
				return true;
			} else if (Float.parseFloat(str) == Float.parseFloat(clientVersionName)) {
				// 删除已经下载过的版本
				util.delAPK(apkName);
				return false;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 检测是否需要强制更新
	 * */
	public boolean checkMinVersion(String str) {
		// An empty minimum never forces an update. The comparison uses >=, so an installed
		// versionCode equal to the minimum is still forced.
		if (!TextUtils.isEmpty(str)) {
			try {
				PackageInfo packageInfo = context.getApplicationContext()
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				String clientVersionName = packageInfo.versionCode + "";
				Common.println("min:" + str + ":clientVersionName:"
						+ clientVersionName);
				if (Float.parseFloat(str) >= Float.parseFloat(clientVersionName)) {
					return true;
				} else {
					return false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			return false;
		}
		return false;
	}

	
	/**
	 * 创建通知
	 * */
	public void creatNotification() {
		// Restores the percentage saved by util.readSize; a saved size of 300 and length of 1200
		// show 25%.
		long percent = 0;
		if (util.readSize("size") != 0 && util.readSize("length") != 0) {
			percent = util.readSize("size") * 100 / util.readSize("length");
		}
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, BrinotraApplication.getInstance().mallInfo.getName() + "升级", System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
		notification.contentView.setTextViewText(R.id.notificationPercent,percent + "%");
		notification.contentView.setProgressBar(R.id.notificationProgress, 100,(int) percent, false);
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent = pIntent;
		notificationManager.notify(123456789, notification);
	}

	/**
	 * 更新进度条
	 * */
	public void updateProgress() {
		if (task.getDownSize() != 0 && task.getLength() != 0) {
			long pros = task.getDownSize() * 100 / task.getLength();
			if (pros == 100) {
				notification.contentView.setTextViewText(R.id.notificationTitle, "下载完成 " );
			} else {
				notification.contentView.setTextViewText(R.id.notificationTitle, "正在下载" );
			}
			notification.contentView.setTextColor(R.id.notificationTitle, Color.WHITE);
			notification.contentView.setTextViewText(R.id.notificationPercent, pros + "%");
			notification.contentView.setProgressBar(R.id.notificationProgress, 100, (int) pros, false);
			notificationManager.notify(123456789, notification);
		}
	}

	/**
	 * 安装下载的apk
	 * */
	public void installAPK() {
		// Before launching the installer, the archive's package name must match this app's;
		// otherwise the file is deleted and nothing is shown.
		String path = util.getPath() + apkName;
		if (!isOwnPackage(path)) {
			util.delAPK(apkName);
			return;
		}
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the context is not guaranteed to be an Activity, and starting an activity
		// from a non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 检测下载的apk是否为本应用（系统安装器会校验同包名的签名）
	 * */
	private boolean isOwnPackage(String path) {
		PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return archive != null && context.getPackageName().equals(archive.packageName);
	}

	/**
	 * 下载文件
	 * */
	public void download() {
		Thread threadDownload = new Thread(new Runnable() {
			@Override
			public void run() {
				// The folder is created if missing, then apkName is appended by plain
				// concatenation, so getPath must end with a separator.
				fileName=util.getPath();
				if (fileName != null) {
					File file = new File(fileName);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				fileName+=apkName;
				
				FileDownloader downer = new FileDownloader(context, url, fileName,1);
				try {
					downer.download(new DownloadProgressListener() {
						// Both callbacks run on the download thread, so they post Messages to
						// mHandler rather than touch the notification directly.
						public void onDownloadSize(int size,int length) {// 可以实时得到文件下载的长度
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							msg.getData().putInt("length", length);
							mHandler.sendMessage(msg);
						}
						@Override
						public void onFinish() {// 下载完成
							Common.println("准备安装");
							Message message = new Message();
							message.what = Constant.INSTALL_APK;
							mHandler.sendMessage(message);
						}
					});
				} catch (Exception e) {// 下载失败
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "下载失败");
				}
			}
		});
		threadDownload.start();
	}
	
	/**
	 * 版本更新提示框
	 * */
	public void alertDialog(boolean flag) {
		// Records today's day of the month first, so that checkDate holds back further optional
		// prompts until the date changes.
		new LocalData(context).setUpdateDate(""+new Date().getDate());
		int conn=util.getConnectedType();
		String title=""; 
		// A connection type above 1 gets the mobile-data cost warning, 0 or 1 gets the plain
		// title, and -1 leaves the title empty.
		if(conn != -1){
			if(conn>1){
				title="未使用wifi,升级可能产生费用是否继续更新？";
			}else{
				title="发现新版本啦!";
			}
		}
		LayoutInflater adbInflater = LayoutInflater.from(context);
		View eulaLayout = adbInflater.inflate(R.layout.update_app, null);
		TextView updateTitle = (TextView)eulaLayout.findViewById(R.id.update_title);
		TextView updateMsg = (TextView)eulaLayout.findViewById(R.id.update_msg);
		TextView updateCode = (TextView)eulaLayout.findViewById(R.id.update_code);
		TextView updateUpdate = (TextView)eulaLayout.findViewById(R.id.update_update);
		TextView updateExit = (TextView)eulaLayout.findViewById(R.id.update_exit);
		
		
		updateTitle.setText(title);
		updateMsg.setText(msgStr);
		updateCode.setText("版本号:"+newVersionName);
		updateUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notification is created before the download starts, because the progress
				// messages write into it.
				creatNotification();
				download();
				alertDialog.dismiss();
			}
		});
		
		// A forced update hides the dismiss button, so the user can only start the update.
		if(flag){
			updateExit.setVisibility(View.GONE);
		}
		updateExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setView(eulaLayout);
		alertDialog = adb.create();
		// Touching outside the dialog does not close it; for a forced update the only other way
		// out is the back key handled below.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		if(flag){
			//强制退出
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					//如果拦截back键则return true，不拦截back键则return false
					if(keyCode == 4){
						System.exit(0);
					}
					// Returning false leaves every other key to the dialog's normal handling.
					return false;
				}
			});
		}
	}

	
	
	
	
	/**
	 * 查询 升级后台回调
	 * */
	public interface CheckCode {
		/**
		 * 无新版本时回调
		 * */
		void noUpdate();
	}
}
