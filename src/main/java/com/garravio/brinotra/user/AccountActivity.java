/*
 * Shows and edits the signed-in user's account profile. On creation it posts a user request
 * through WebAPI, and the reply comes back to getResult on the handler. From there it is cached in
 * LocalData and drawn on screen, while the avatar is fetched on a worker thread that reports back
 * with HEAD. Tapping a row opens an editing activity whose result is applied in onActivityResult,
 * keyed by request code. Changing the avatar chains camera or gallery, then a crop, then saves the
 * cropped bitmap to head.jpg, uploads it and posts UpdateAvatar, after which the whole profile is
 * reloaded.
 */
package com.garravio.brinotra.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.XyhUtil;
import com.garravio.brinotra.widget.LoadingView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends HandlerActivity implements View.OnClickListener{
	private LinearLayout back,exit;
	private ImageView img;
	private TextView nameText,sexText,nickText,phoneText;
	private RelativeLayout imgRel,nameRel,sexRel,nickRel,phoneRel,passRel;
	private LocalData local;
	private LoadingView mLoadingView;
	private static final int USER_INFO=1;
	/**
	 * Filled from the USER_INFO reply; sex and phone are also overwritten by the results for
	 * request codes 12 and 13 and passed back into those editors.
	 */
	String nick,sex,name,phone,url;
	/**
	 * Written by the downHeadImage worker thread and read on the handler when HEAD arrives.
	 */
	Bitmap bitmap;
	/**
	 * Handler message codes and activity request codes are separate: HEAD (3) in getResult has
	 * nothing to do with request code 3 (gallery) in onActivityResult.
	 */
	private static final int HEAD=3;
	
	/**
	 * Result codes handed to the caller: LOGIN_OUT after logout, MODIFY after the nickname or
	 * avatar changes.
	 */
	public static int LOGIN_OUT=700;
	public static int MODIFY=600;

	private static final int UPDATE_AVATAR = 4;

	
	  /**
	   * File name under getPath() shared by camera output, crop input, the saved crop and the
	   * upload, so all steps read and write the same file.
	   */
	  private String imgName = "head.jpg";


	
	@Override
	public void getResult(Message msg) {
		JSONObject jsonObject;
		int m;
		switch (msg.what) {
		case USER_INFO:
			try{
				jsonObject=new JSONObject(msg.getData().getString("str"));
				 // checkHttpResult sorts the reply: 1 fills the profile, -1 turns the loading
				 // indicator off, -2 shows the server's message in the loading view; any other
				 // value leaves the screen as it is.
				 m=CheckCallback.checkHttpResult(this,jsonObject);
				if(m==1){
					mLoadingView.setVisibility(View.GONE);
					// getString throws JSONException if any of these keys is absent, which skips
					// both caching and display.
					nick=jsonObject.getString("nn");
					sex=jsonObject.getString("g");
					name=jsonObject.getString("n");
					phone=jsonObject.getString("mb");
					url=jsonObject.getString("a");		
					// The profile is cached in LocalData before setAccountInfo draws it.
					local.setUserName(name);
					local.setUserSex(sex);
					local.setUserUrl(url);
					local.setUserNick(nick);
					local.setUserPhone(phone);
					local.setUserNick(nick);												
					setAccountInfo();
					
				}
				if(m == -1){
					mLoadingView.setShowLoading(false);
				}else if(m == -2){
					mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
				}
				
			}catch(JSONException e){
				e.printStackTrace();
			}
			break;
			
		case UPDATE_AVATAR:

			try {
				jsonObject = new JSONObject(msg.getData().getString("str"));
				m=CheckCallback.checkHttpResult(AccountActivity.this, jsonObject);

				if (m==1) {
					// A successful avatar update reloads the whole profile, which redraws the
					// avatar through downHeadImage, and marks the result MODIFY for the caller.
					getAccountInfo();	
					Intent intent=new Intent();
					setResult(MODIFY, intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			break;

			
		case HEAD:
			// bitmap is null here if the first download failed before it was assigned.
			img.setImageBitmap(bitmap);
			break;

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);
		local=new LocalData(this);
		getViews();
		setOnClickLinstener();
		mLoadingView=(LoadingView)findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry after a failed load simply re-sends the same profile request.
				getAccountInfo();
			}
		});
		getAccountInfo();
	}

	private void getViews() {
		back=(LinearLayout)findViewById(R.id.new_back);
		exit=(LinearLayout)findViewById(R.id.new_share);
		exit.setVisibility(View.VISIBLE);	
		ImageView rightImg = (ImageView)findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);	
		TextView rightText = (TextView)findViewById(R.id.right_text);
		rightText.setText("退出登录");	
		rightText.setVisibility(View.VISIBLE);
		TextView text=(TextView)findViewById(R.id.text);
		text.setText("账户设置"); 	
		img=(ImageView)findViewById(R.id.account_img);
		nameText=(TextView)findViewById(R.id.account_name);
		sexText=(TextView)findViewById(R.id.account_sex);
		nickText=(TextView)findViewById(R.id.account_nick);
		phoneText=(TextView)findViewById(R.id.account_phone);
		imgRel=(RelativeLayout)findViewById(R.id.account_img_rel);
		nameRel=(RelativeLayout)findViewById(R.id.account_name_rel);
		sexRel=(RelativeLayout)findViewById(R.id.account_sex_rel);
		nickRel=(RelativeLayout)findViewById(R.id.account_nick_rel);
		phoneRel=(RelativeLayout)findViewById(R.id.account_phone_rel);
		passRel=(RelativeLayout)findViewById(R.id.account_pass_rel);
		
		
		
		// Rows are hidden per app variant: DycUtil.isDycByAppType hides phone;
		// XyhUtil.isXyhByGroup hides phone, name and sex.
		if(DycUtil.isDycByAppType(this)){
			phoneRel.setVisibility(View.GONE);
		}
		
		if(XyhUtil.isXyhByGroup(this)){
			phoneRel.setVisibility(View.GONE);
			nameRel.setVisibility(View.GONE);
			sexRel.setVisibility(View.GONE);
		}
		
	}

	private void setOnClickLinstener() {
		back.setOnClickListener(this);
		exit.setOnClickListener(this);
		imgRel.setOnClickListener(this);
		nameRel.setOnClickListener(this);
		sexRel.setOnClickListener(this);
		nickRel.setOnClickListener(this);
		phoneRel.setOnClickListener(this);
		passRel.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	/**
	 * The parameter list is empty, so the request carries no user fields of its own; the reply
	 * returns as USER_INFO.
	 */
	private void getAccountInfo() {
		mLoadingView.setShowLoading(true);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		WebAPI.getInstance(this).postData(USER_INFO, handler, "https://api.vendor.example/user/GetUserByID", list);
		
	}
	/**
	 * Runs on a worker thread because Android forbids network access on the main thread; the view
	 * is only touched later, on the handler, through HEAD.
	 */
	public void downHeadImage(final String url){
		
		new Thread(new Runnable() {
			public void run() {
				try{
					bitmap = ImageUtil.getBitmapFromUrl(Common.getFullImgURL(url, 25, 25, 0));
					bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
					
				}catch(Exception e){
					e.printStackTrace();
				}
				// HEAD is sent even after an exception, so the image view shows whatever bitmap
				// holds at that point.
				handler.sendEmptyMessage(HEAD);
			}
		}).start();
		
	}
	private void setAccountInfo() {
		nameText.setText(name);
		// sex is parsed as an int: 1 shows 先生, 2 shows 女士, any other number keeps the previous
		// text, and a non-numeric value throws NumberFormatException.
		int i=Integer.parseInt(sex);
		if(i==1){
			sexText.setText("先生");
		}else if(i==2){
			sexText.setText("女士");
		}
		nickText.setText(nick);
		phoneText.setText(Common.phoneToStar(phone));
		downHeadImage(url);

	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.new_back){
			finish();
		}
		else if(v.getId()==R.id.account_name_rel){
			Intent intent=new Intent(this,ModifyNameActivity.class);
			startActivityForResult(intent, 10);
		}
		else if(v.getId()==R.id.account_img_rel){
			dialog();
		}

		else if(v.getId()==R.id.account_sex_rel){
			Intent intent=new Intent(this,ModifyGenderActivity.class);
			intent.putExtra("sex", sex);
			startActivityForResult(intent, 12);
		}
		else if(v.getId()==R.id.account_nick_rel){
			Intent intent=new Intent(this,ModifyNickNameActivity.class);
			startActivityForResult(intent, 11);
		}
		else if(v.getId()==R.id.account_phone_rel){
			Intent intent=new Intent(this,ModifyBindPhoneActivity.class);
			intent.putExtra("oldPhone", phone);
			startActivityForResult(intent, 13);
		}
		else if(v.getId()==R.id.account_pass_rel){
			Intent intent=new Intent(this,ModifyPwdActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.new_share){
			// Logout clears the stored login through LocalData and returns LOGIN_OUT to the
			// caller.
			LocalData localData = new LocalData(this);
			localData.exitLogin();
			setResult(LOGIN_OUT);
			finish();
			
		}
		else if(v.getId()==R.id.account_img){
			// url is null until the first profile reply arrives.
			DownImage.getInstance(this).viewPhotos(url);
			
		}
	
		
	}
	public void dialog(){
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setItems(new String[]{"拍照","相册"}, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
	          // Item 0 opens the camera; any other item opens the gallery.
	          if (which == 0) {
	            openCamera();
	          } else {
	            openLibrary();
	          }
	        }
	      });
	      builder.show();
	}
	
	  public void openLibrary() {
	    Intent getImageBylibrary = new Intent(Intent.ACTION_PICK, null);
	    getImageBylibrary.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	    try {
	      // Request code 3; the picked image URI goes straight to the crop step.
	      startActivityForResult(getImageBylibrary, 3);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  private String getPath() {
			String path;
			// Uses the external storage root when it is mounted, otherwise the data directory.
			if (externalMemoryAvailable()) {
				path = Environment.getExternalStorageDirectory() + "/VendorApp/head";
			}else {
				path = Environment.getDataDirectory() + "/VendorApp/head";
			}
			return path;
	  }
	  public void openCamera() {
		  
	    File hdfile = new File(getPath());
	    // The directory is created if missing; otherwise the previous head.jpg is deleted before
	    // the camera writes a new one.
	    if (!hdfile.exists()) {
	      hdfile.mkdirs();
	    }else {
			new File(hdfile, imgName).delete();
		}

	    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
	    // EXTRA_OUTPUT makes the camera write the full image to head.jpg, which request code 1
	    // later hands to the crop step.
	    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getPath(), imgName)));
	    try {
	      startActivityForResult(getImageByCamera, 1);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  public void startPhotoZoom(Uri uri) {
	    // Request code 2, square 1:1 crop scaled to 200 by 200; return-data true sends the cropped
	    // bitmap back as the extra "data" read in case 2.
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 200);
	    intent.putExtra("outputY", 200);
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, 2);
	  }
	  public static boolean externalMemoryAvailable() {
			return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);


	  }
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // resultCode 0 is RESULT_CANCELED, so codes 1 and 3 go on only when not cancelled;
	        // case 2 and codes 10 to 13 check only that data is non-null.
	        switch (requestCode) {
	            case 1:
	          
	                if (resultCode != 0) {
	                	final File file = new File(getPath() + "/" + imgName);	
	                	startPhotoZoom(Uri.fromFile(file));                	
	                }
	                break;
	            case 2:
	                // cropped image: save it locally, then upload it as the new avatar
	                if (data != null) {
	                    Bundle extras = data.getExtras();
	                    Bitmap b = (Bitmap) extras.get("data");
	                    // myCaptureFile and hdfile name the same path: an existing file is
	                    // deleted, and when it is missing the directory is created so the stream
	                    // can open.
	                    File myCaptureFile = new File(getPath() + "/" + imgName);	                    
	                    
	                	  File hdfile = new File(getPath() + "/" + imgName);
	              	    if (hdfile.exists()) {
	              	    	hdfile.delete();
	              	    }else {
	              	    new File(getPath()).mkdirs();
	              	    }	               	    
	                    BufferedOutputStream bos = null;
						try {
							bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// When the file cannot be opened the step stops here with a toast and
							// nothing is uploaded.
							Toast.makeText(AccountActivity.this, "未检测到SD卡", Toast.LENGTH_LONG).show();
							break;
						}
	                    if (b != null) {
	                    	
	                        // JPEG at quality 100; a null bitmap leaves the file empty, and the
	                        // upload still runs.
	                        b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	                    }                    
						try {
							bos.flush();
						    bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
							                    
	                    
	                    // Upload runs off the main thread: uploadFile returns a string that is
	                    // sent as "a" to UpdateAvatar, whose reply comes back as UPDATE_AVATAR.
	                    new Thread(new Runnable() {
	                          @Override
	                          public void run() {
	                           Looper.prepare();
	      						String a = new WebAPI(AccountActivity.this).uploadFile(getPath() + "/" + imgName, "mc");
								    List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
								    list.add(new BasicNameValuePair("a", a));
								    new WebAPI(AccountActivity.this).postData(UPDATE_AVATAR, handler, "https://api.vendor.example/user/UpdateAvatar", list);
	      						Looper.myLooper().quit();
	      						Looper.loop();
							
	                       }
	                  }).start();
	                }
	                break;
	            case 3:
	         
	                if (resultCode != 0) {
	                	startPhotoZoom(data.getData());
	                }
	                break;
	            case 10:
	            	if(data != null){
	            		String name=data.getStringExtra("name");
	                    nameText.setText(name);              
	            	}
	            	break;
	            case 11:
	            	if(data != null){
	            		String nick=data.getStringExtra("nick");
	                    nickText.setText(nick);
	            		Intent intent=new Intent();
	            		// Only the nickname edit sets MODIFY; the name, sex and phone edits return
	            		// nothing to the caller.
	            		setResult(MODIFY, intent);
	            	}
	            	break;          	
	            case 12:
	            	if(data != null){   
	            		sex=data.getStringExtra("sex");
	                    // Here any value other than "1" shows 女士, while setAccountInfo shows it
	                    // only for 2.
	                    sexText.setText(data.getStringExtra("sex").equals("1")? "先生" : "女士");
	            	}
	            	break;
	            case 13:
	            	if(data != null){  
	            		phone=data.getStringExtra("phone");	            		                 
	                    phoneText.setText(Common.phoneToStar(phone));	                   	                
	            	}
	            	break;        	
	        }
	    }
}
