/*
 * Lets a user score a shop or movie, write a comment, optionally attach one photo from the gallery
 * or camera, and post it. onCreate reads tag, sid, fid and shopName from the launching intent, and
 * views are wired only when tag is non-zero. The save button validates the input, then calls
 * postComment when tag is 1 or postMovieComment when tag is 2. Each of those uploads the photo on
 * a background thread and posts form parameters, and the reply comes back through handler to
 * getResult and then dealResult. uploadImgURL is the shared state: onActivityResult sets it to the
 * picked or captured file path, the delete button clears it, and the post methods read it.
 */
package com.garravio.brinotra.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends HandlerActivity {

	/**
	 * Message what-codes matched in getResult; the background threads also send POST_COMMENT and
	 * POST_MOVIE_COMMENT themselves when the photo upload throws.
	 */
	public final int POST_COMMENT = 1;
	public final int POST_MOVIE_COMMENT = 3;
	public final int UPLOADIMG = 2;

	/**
	 * Result code set by dealResult on success; CommentListActivity passes it as the request code
	 * and also checks it as the result code to trigger a reload.
	 */
	public static final int COMMENT = 10000;

	public CommentActivity() {

	}

	/**
	 * sid is sent only by postComment and fid only by postMovieComment; both come from intent
	 * extras and default to 0.
	 */
	public int sid = 0;
	public int fid = 0;
	public String shopName;
	/**
	 * 1 posts to the shop endpoint, 2 to the movie endpoint; 0 leaves the screen without bound
	 * views or listeners.
	 */
	public int tag = 0;
	/**
	 * Local file path of the attached photo; the empty string means no photo, and every check
	 * compares against "".
	 */
	private String uploadImgURL = "";
	public Button btnTakePhoto;
	public ImageView imgPhoto;
	public RatingBar rbLevel;
	public TextView txtScore;
	public ImageButton btnDelImg;
	public EditText edCommentContent;
	public TextView commentUrplus;
	public LinearLayout back;
	public LinearLayout share;

	private LoadingDialog dialog;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	public final int SELECTIMG = 1;
	public final int TAKEPHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_comment);
		Intent i = getIntent();
		tag = i.getIntExtra("tag", 0);
		// With no tag extra the layout is shown but setupViews never runs, so no button responds.
		if (tag != 0) {
			sid = i.getIntExtra("sid", 0);
			fid = i.getIntExtra("fid", 0);
			shopName = i.getStringExtra("shopName");
			System.out.println("tag:" + tag + ":sid:" + sid + ":fid:" + fid);
			setupViews();
		}
	}

	/**
	 * Returns the photo directory under external storage, creating it when absent, or "" when
	 * storage is not mounted; callers treat "" as no card.
	 */
	public String createSavePath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {

			File mFile = null;
			mFile = Environment.getExternalStorageDirectory();

			String path = mFile.getPath() + "/Brinotra/img";

			File file = new File(path);

			if (!file.exists())
				file.mkdirs();
			return path;
		} else
			return "";
	}

	/**
	 * Built once in setupViews and reused each time the photo button is pressed.
	 */
	public AlertDialog choosePic;

	public void setupViews() {

		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		share.setVisibility(View.VISIBLE);

		ImageView rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);

		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");

		TextView text = (TextView) findViewById(R.id.text);
		text.setText(shopName);

		btnDelImg = (ImageButton) findViewById(R.id.comment_delimg);
		btnTakePhoto = (Button) findViewById(R.id.comment_takephoto);
		imgPhoto = (ImageView) findViewById(R.id.comment_photoimg);
		edCommentContent = (EditText) findViewById(R.id.comment_content);
		rbLevel = (RatingBar) findViewById(R.id.comment_mallcoolevel);
		txtScore = (TextView) findViewById(R.id.comment_mallcoolevel_score);
		commentUrplus = (TextView) findViewById(R.id.comment_content_urplus);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemInfoUtil.closeBoard(CommentActivity.this);
				finish();
			}
		});

		edCommentContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit, e.g. 37 characters gives 2000 - 37 = 1963 shown as
				// remaining.
				Rest_Length = MAX_LENGTH - edCommentContent.getText().length();
				commentUrplus.setText("剩余" + Rest_Length + "个字");
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证是否登陆...
				if (!UserUtil.isLogin(CommentActivity.this))
					return;
				// The five-character minimum on trimmed text applies only when no photo is
				// attached; with a photo even empty text passes.
				if (("".equals(uploadImgURL) == true)
						&& edCommentContent.getText().toString().trim()
								.length() < 5) {
					Toast.makeText(CommentActivity.this, "评论不能少于5个字哦...", 0)
							.show();
					return;
				}
				// A zero rating means no score was chosen, so the post is blocked until the bar is
				// set.
				if (rbLevel.getRating() * 2.0F == 0.0F) {
					Toast.makeText(CommentActivity.this, "给评个分吧!", 0).show();
					return;
				}

				// The button is disabled before posting to stop double submission; dealResult
				// re-enables it. Any tag other than 1 or 2 posts nothing.
				if (tag == 1) {
					share.setEnabled(false);
					postComment();
				} else if (tag == 2) {
					share.setEnabled(false);
					postMovieComment();
				}
			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice, new String[] {
						"从相册选取", "拍照" });

		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("请选择");
		b.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The storage check runs before either choice, so a missing card blocks the
				// gallery path too.
				String str = createSavePath();

				// Fixed camera target; the TAKEPHOTO branch of onActivityResult rebuilds this same
				// path, so the two must stay in step.
				File f = new File(str, "weibo.jpg");

				if ("".equals(str)) {
					Toast.makeText(CommentActivity.this, "请插入存储卡", 1).show();
					choosePic.cancel();
				} else {
					// Item 0 is the gallery picker; any other index launches the camera.
					if (which == 0) {
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
								null);
						photoPickerIntent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

						startActivityForResult(Intent.createChooser(
								photoPickerIntent, "选择图片"), SELECTIMG);
						choosePic.cancel();

					} else {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(f));
						startActivityForResult(intent, TAKEPHOTO);
						choosePic.cancel();
					}
				}

			}
		});
		choosePic = b.create();
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePic.show();
			}
		});

		rbLevel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Shows twice the star rating, e.g. 3.5 stars displays "7.0", matching the doubled
				// score sent to the server.
				txtScore.setText(2 * rating + "");
			}
		});

		btnDelImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the path is what makes the post methods skip the upload and send an
				// empty photo array.
				uploadImgURL = "";
				btnTakePhoto.setVisibility(View.VISIBLE);
				imgPhoto.setImageBitmap(null);
				btnDelImg.setVisibility(View.GONE);

			}
		});
	}

	public void postComment() {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "正在提交评论...");

		// Rating and text are read on the UI thread before the worker starts, so the thread never
		// touches views.
		final float rating = rbLevel.getRating() * 2;
		final String strComment = edCommentContent.getText().toString().trim();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Stays empty when no photo is attached, so "p" is sent as "[]".
				JSONArray jArr = new JSONArray();
				try {
					if (!"".equals(uploadImgURL)) {
						// The photo is re-read from its path with 640 by 640 passed to ImageUtil,
						// not taken from the preview bitmap.
						Bitmap bitmap = ImageUtil.createBitmapFromPath(
								uploadImgURL, 640, 640);
						String strImg = WebAPI.getInstance(CommentActivity.this)
								.uploadBitmap(uploadImgURL, "mc", bitmap, 90);
						System.out.println(strImg);
						JSONObject jObj = new JSONObject();
						jObj.put("Url", strImg);
						jObj.put("Width", bitmap.getWidth());
						jObj.put("Height", bitmap.getHeight());
						jArr.put(jObj);
					}
				} catch (Exception e) {
					// A photo that can't be read or sent fails the post instead of losing the photo.
					e.printStackTrace();
					handler.sendEmptyMessage(POST_COMMENT);
					return;
				}

				System.out.println(jArr.toString());

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("sid", sid + ""));
				// s carries the doubled rating as a float string, e.g. 3.5 stars sends "7.0"; c is
				// the trimmed text and p the photo JSON array.
				params.add(new BasicNameValuePair("s", rating + ""));
				params.add(new BasicNameValuePair("c", strComment));
				params.add(new BasicNameValuePair("p", jArr.toString()));

				// The reply is delivered to handler tagged POST_COMMENT, which getResult routes to
				// dealResult.
				WebAPI.getInstance(CommentActivity.this).postData(POST_COMMENT,
						handler, "https://api.shopapp.example/Comment/AddShopComment_V2",
						params);
			}
		}).start();
	}
	
	/**
	 * Mirrors postComment but sends fid instead of sid, passes 100 to uploadBitmap, uses the movie
	 * endpoint and the POST_MOVIE_COMMENT code.
	 */
	private void postMovieComment() {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this, "正在提交评论...");

		final float rating = rbLevel.getRating() * 2;
		final String strComment = edCommentContent.getText().toString().trim();

		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONArray jArr = new JSONArray();
				try {
					if (!"".equals(uploadImgURL)) {
						Bitmap bitmap = ImageUtil.createBitmapFromPath(
								uploadImgURL, 640, 640);
						String strImg = WebAPI.getInstance(CommentActivity.this)
								.uploadBitmap(uploadImgURL, "mc", bitmap, 100);
						System.out.println(strImg);
						JSONObject jObj = new JSONObject();
						jObj.put("Url", strImg);
						jObj.put("Width", bitmap.getWidth());
						jObj.put("Height", bitmap.getHeight());
						jArr.put(jObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Sent with no data bundle, so getResult hands dealResult no reply string and
					// the failure path runs.
					handler.sendEmptyMessage(POST_MOVIE_COMMENT);
					return;
				}

				System.out.println(jArr.toString());

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("fid", fid + ""));
				params.add(new BasicNameValuePair("s", rating + ""));
				params.add(new BasicNameValuePair("c", strComment));
				params.add(new BasicNameValuePair("p", jArr.toString()));

				WebAPI.getInstance(CommentActivity.this).postData(POST_MOVIE_COMMENT,
						handler, "https://api.shopapp.example/Comment/AddMovieComment_V2",
						params);
			}
		}).start();
	}
	
	/**
	 * Status "m" == 1 means success. setResult(COMMENT) tells the calling list to reload before
	 * this screen closes. On failure, a missing or unreadable reply included, the screen stays
	 * open and the button is re-enabled so the user can retry.
	 */
	public void dealResult(String str) {
		try {
			JSONObject jObj = new JSONObject(str);
			int mStatus = jObj.getInt("m");
			// The loading dialog is closed before acting on the status, on both outcomes.
			dialog.progressDialogClose();
			if (mStatus == 1) {
				// 评论成功
				setResult(COMMENT);
				finish();
			} else {
				Toast.makeText(this, "评论失败", 1).show();
			}
			// Re-enabled even after success, though finish has already been requested.
			share.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
			dialog.progressDialogClose();
			Toast.makeText(this, "评论失败", 1).show();
			share.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECTIMG:
			if (resultCode == RESULT_OK) {
				// A gallery pick is resolved to a file path through the MediaStore DATA column; a
				// null cursor leaves the current photo unchanged.
				if (null != data) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if (null != cursor) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						cursor.close();
						uploadImgURL = picturePath;
						BitmapFactory.Options opt = new BitmapFactory.Options(); 
						// Decodes at half width and half height for the preview only, e.g.
						// 4000x3000 becomes 2000x1500; the upload re-reads the full file from
						// uploadImgURL.
						opt.inSampleSize = 2;
						Bitmap b = BitmapFactory
								.decodeFile(uploadImgURL, opt);
						imgPhoto.setImageBitmap(b);
						imgPhoto.setVisibility(View.VISIBLE);
						btnDelImg.setVisibility(View.VISIBLE);
						btnTakePhoto.setVisibility(View.GONE);
					}
				}
			}
			break;
		case TAKEPHOTO:
			if (resultCode == RESULT_OK) {

				// The camera wrote to the fixed file given as EXTRA_OUTPUT, so the path is rebuilt
				// the same way rather than read from the returned intent.
				uploadImgURL = createSavePath() + "/weibo.jpg";
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
				opt.inSampleSize = 2;
				Bitmap b = BitmapFactory.decodeFile(uploadImgURL, opt);

				imgPhoto.setImageBitmap(b);
				imgPhoto.setVisibility(View.VISIBLE);
				btnDelImg.setVisibility(View.VISIBLE);
				btnTakePhoto.setVisibility(View.GONE);
			}

			break;

		}
	}

	/**
	 * Used only for the remaining-characters label.
	 */
	final int MAX_LENGTH = 2000;// 最大字符
	private int Rest_Length = MAX_LENGTH;

	@Override
	public void getResult(Message msg) {
		Bundle bd = msg.getData();
		// Both codes go to the same dealResult, since the two endpoints reply in the same shape.
		switch (msg.what) {
		case POST_COMMENT:
			dealResult(bd.getString("str"));
			break;
		case POST_MOVIE_COMMENT:
			dealResult(bd.getString("str"));
			break;
		}
	}
}
