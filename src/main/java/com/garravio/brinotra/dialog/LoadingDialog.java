/*
 * Builds and shows the app's custom dialogs. An instance keeps the last loading, alert and edit
 * dialog it created, so the close, dismiss and isShow methods act on the most recent one and need
 * a show call on that same instance first. Alert and edit dialogs report button presses to a
 * listener as codes (1 for the left button, 2 for the right, 3 for the prompt link), while the
 * static VIP card prompt reports 0 on every exit path. The public overloads only fill in defaults
 * before delegating to createLoadingDialog, dialog or editDialog.
 */
package com.garravio.brinotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.MallInfo;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.vipcard.MallBindVIPActivityV2;
import com.garravio.brinotra.vipcard.MallRegisterVIPActivityV2;
import com.garravio.brinotra.widget.MyEditText;
import com.ant.liao.GifView;

public class LoadingDialog {

	public static CallbackListener OnCallbackListener = null;
	public static CallbackListener EditOnCallbackListener = null;
	private static AlertDialog alertDialog;
	private AlertDialog dialog;
	private AlertDialog editDialog;
	/**
	 * Shared by every isBindVIPCard call; each call rebinds them to its freshly inflated layout.
	 */
	private static TextView title;
	private static TextView msg;
	private static TextView register;
	private static TextView bind;
	private static TextView exit;
	private Dialog loadingDialog;
	/**
	 * Receives the code of the pressed button; isBindVIPCard always passes 0.
	 */
	public interface CallbackListener {
		public void callback(int i);
	}

	/**
	 * Receives the button code together with the edit field, so the caller reads the entered text
	 * itself.
	 */
	public interface EditCallbackListener {
		public void EditCallback(int i, MyEditText editText);
	}


	/**
	 * Each progressDialogShow builds a new Dialog and replaces loadingDialog, so a dialog shown
	 * earlier can no longer be reached by progressDialogClose. This overload also requires context
	 * to be an Activity, and it does not show the dialog once that Activity is finishing.
	 */
	public void progressDialogShow(Context context) {
		loadingDialog = createLoadingDialog(context, "", false, null, null);
		if (!loadingDialog.isShowing() && !((Activity) context).isFinishing()) {
			loadingDialog.show();
		}
	}

	public void progressDialogShow(Context context, String content) {
		loadingDialog = createLoadingDialog(context, content, false, null, null);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void progressDialogShow(Context context, String content,
			DialogInterface.OnCancelListener listener) {
		loadingDialog = createLoadingDialog(context, content, false, listener, null);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void progressDialogShowIsCancelable(Context context) {
		loadingDialog = createLoadingDialog(context, "", true, null, null);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void progressDialogShowIsCancelable(Context context, String content) {
		loadingDialog = createLoadingDialog(context, content, true, null, null);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void progressDialogShowIsCancelable(Context context,
			View.OnClickListener listener) {
		loadingDialog = createLoadingDialog(context, "", true, null, listener);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void progressDialogShowIsCancelable(Context context, String content,
			View.OnClickListener listener) {
		loadingDialog = createLoadingDialog(context, content, true, null, listener);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * progressDialogClose and progressDialogDismiss do the same thing; both read loadingDialog,
	 * which stays null until a show method has run on this instance.
	 */
	public void progressDialogClose() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void progressDialogDismiss() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public boolean isShow() {
		return loadingDialog.isShowing();
	}

	/**
	 * 得到自定义的progressDialog
	 */
	private Dialog createLoadingDialog(Context context, String msg,
			boolean isCancel, DialogInterface.OnCancelListener listener, View.OnClickListener exitListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		GifView gif = (GifView) v.findViewById(R.id.gif);
		gif.setGifImage(R.drawable.gif_loading);
		FrameLayout layout = (FrameLayout) v.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		LinearLayout exit=(LinearLayout) v.findViewById(R.id.exit_lin);
		// An empty msg leaves the layout's default tip text in place.
		if (!TextUtils.isEmpty(msg))
			tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		if (isCancel)
			loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		if (listener != null)
			loadingDialog.setOnCancelListener(listener);// 注册监听函数

		// The exit row becomes visible only when an exitListener is given; otherwise it keeps the
		// visibility set in the layout.
		if (exitListener!=null) {
			exit.setVisibility(View.VISIBLE);
			exit.setOnClickListener(exitListener);
		}
		
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	/**
	 * In these alert overloads, an empty right hides the second button and an empty prompt hides
	 * the underlined link, so only the actions that are given text appear.
	 */
	public void alertDialogCallbackByPrompt(Context context, String title,
			String msg, String left, String prompt,
			CallbackListener OnCallbackListener) {
		dialog(context, title, msg, left, "", prompt, OnCallbackListener);
	}

	public void alertDialogCallback(Context context, String title, String msg,
			String left, CallbackListener OnCallbackListener) {
		dialog(context, title, msg, left, "", "", OnCallbackListener);
	}

	public void alertDialogCallback(Context context, String title, String msg,
			String left, String right, CallbackListener OnCallbackListener) {
		dialog(context, title, msg, left, right, "", OnCallbackListener);
	}

	public void alertDialog(Context context, String title, String msg,
			String left) {
		dialog(context, title, msg, left, "", "", null);
	}

	public void alertDialog(Context context, String title, String msg,
			String left, String right) {
		dialog(context, title, msg, left, right, "", null);
	}

	/**
	 * Each button reports its code and then dismisses: ok gives 1, exit gives 2 and the prompt
	 * link gives 3. The handlers use the dialog field, which is assigned further down before show.
	 */
	private void dialog(Context context, String title, String msg, String left,
			String right, String prompt,
			final CallbackListener OnCallbackListener) {
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog,
				null);
		TextView title_tv = (TextView) layout.findViewById(R.id.title);
		TextView msg_tv = (TextView) layout.findViewById(R.id.msg);
		TextView ok_tv = (TextView) layout.findViewById(R.id.ok);
		TextView exit = (TextView) layout.findViewById(R.id.exit);
		TextView prompt_text = (TextView) layout.findViewById(R.id.prompt);
		LinearLayout prompt_lin = (LinearLayout) layout
				.findViewById(R.id.prompt_lin);

		title_tv.setText(title);
		msg_tv.setText(msg);
		ok_tv.setText(left);
		exit.setText(right);

		ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnCallbackListener != null)
					OnCallbackListener.callback(1);
				dialog.dismiss();
			}
		});

		if (TextUtils.isEmpty(right)) {
			exit.setVisibility(View.GONE);
		} else {
			exit.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(prompt)) {
			prompt_lin.setVisibility(View.GONE);
		} else {
			prompt_lin.setVisibility(View.VISIBLE);
			// The prompt is underlined over its full length so it reads as a link.
			SpannableString content = new SpannableString(prompt);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			prompt_text.setText(content);
		}

		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnCallbackListener != null)
					OnCallbackListener.callback(2);
				dialog.dismiss();
			}
		});
		
		prompt_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnCallbackListener != null)
					OnCallbackListener.callback(3);
				dialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		dialog = builder.create();
		dialog.setInverseBackgroundForced(true);
		// A touch outside does not close it; only a button or the back key can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The width from Common.getWidth is applied after show, and setAttributes is called
		// because changing the returned params alone does not update the window.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = Common.getWidth(context);
		dialog.getWindow().setAttributes(lp);
	}

	public void alertEditDialogCallbackByPrompt(Context context, String title,
			String msg, String edittext, String left, EditCallbackListener OnEditCallbackListener) {
		editDialog(context, title, msg, edittext, left, "", true, OnEditCallbackListener);
	}

	public void alertEditDialogCallback(Context context, String title, String msg,
			String edittext, String left, EditCallbackListener OnEditCallbackListener) {
		editDialog(context, title, msg, edittext, left, "", true, OnEditCallbackListener);
	}

	/**
	 * With isDimiss false, the dialog stays open after either button so the caller can check the
	 * text and close it later with editDialogDismiss.
	 */
	public void alertEditDialogCallback(Context context, String title,
			String msg, String edittext, String left, boolean isDimiss, EditCallbackListener OnEditCallbackListener) {
		editDialog(context, title, msg, edittext, left, "", isDimiss, OnEditCallbackListener);
	}

	public void alertEditDialogCallback(Context context, String title, String msg,
			String edittext, String left, String right,
			EditCallbackListener OnEditCallbackListener) {
		editDialog(context, title, msg, edittext, left, right, true, OnEditCallbackListener);
	}

	public void alertEditDialog(Context context, String title, String msg,
			String edittext, String left) {
		editDialog(context, title, msg, edittext, left, "", true, null);
	}

	public void alertEditDialog(Context context, String title, String msg,
			String edittext, String left, String right) {
		editDialog(context, title, msg, edittext, left, right, true, null);
	}

	/**
	 * Closes the last edit dialog made by this instance, and does nothing before one exists.
	 */
	public void editDialogDismiss() {
		if (editDialog != null)
			editDialog.dismiss();
	}
	
	/**
	 * Works like dialog but has no prompt link; each button reports 1 or 2 with the edit field and
	 * dismisses only when isDimiss is true.
	 */
	private void editDialog(Context context, String title, String msg,
			String editText, String left, String right, final boolean isDimiss, final EditCallbackListener OnEditCallbackListener) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.edit_dialog, null);
		TextView title_tv = (TextView) layout.findViewById(R.id.title);
		TextView msg_tv = (TextView) layout.findViewById(R.id.msg);
		final MyEditText edit_tv = (MyEditText) layout.findViewById(R.id.edit);
		TextView ok_tv = (TextView) layout.findViewById(R.id.ok);
		TextView exit_tv = (TextView) layout.findViewById(R.id.exit);
		title_tv.setText(title);
		msg_tv.setText(msg);
		edit_tv.setText(editText);
		ok_tv.setText(left);
		exit_tv.setText(right);

		ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnEditCallbackListener != null)
					OnEditCallbackListener.EditCallback(1, edit_tv);
				if (isDimiss)
					editDialog.dismiss();
			}
		});

		if (TextUtils.isEmpty(right)) {
			exit_tv.setVisibility(View.GONE);
		} else {
			exit_tv.setVisibility(View.VISIBLE);
		}
		exit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OnEditCallbackListener != null)
					OnEditCallbackListener.EditCallback(2, edit_tv);
				if (isDimiss)
					editDialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		editDialog = builder.create();
		editDialog.setInverseBackgroundForced(true);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.show();

		WindowManager.LayoutParams lp = editDialog.getWindow()
				.getAttributes();
		lp.width = Common.getWidth(context);
		editDialog.getWindow().setAttributes(lp);
	}

	/**
	 * A static one-off notice: it inflates warn as the body under a fixed title and a fixed
	 * confirm label, and the button only dismisses it.
	 */
	public static void fristScheduledOrNumber(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.warn, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("消息").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Shows the mall VIP card prompt, titled with the current mall's name from
	 * BrinotraApplication. context must be an Activity, because register and bind start activities
	 * through a cast.
	 */
	public static void isBindVIPCard(final Context context,
			final CallbackListener callbackListener) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.bind_vip_card, null);
		title = (TextView) layout.findViewById(R.id.card_title);
		msg = (TextView) layout.findViewById(R.id.card_msg);
		register = (TextView) layout.findViewById(R.id.card_register);
		bind = (TextView) layout.findViewById(R.id.card_bind);
		exit = (TextView) layout.findViewById(R.id.card_exit);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		MallInfo mallInfo = BrinotraApplication.getInstance().mallInfo;
		title.setText("申领" + mallInfo.getName() + "商场电子会员卡");
		String info = mallInfo.getVipCardInfo();
		// When there is no card info, the message line is hidden instead of showing blank text.
		if (TextUtils.isEmpty(info)) {
			msg.setVisibility(View.GONE);
		} else {
			msg.setText(info);
		}

		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) title
				.getLayoutParams();
		// The title spans the screen width less 50 pixels and is centred within that width.
		lp.width = Common.getWidth(context) - 50;
		title.setLayoutParams(lp);
		title.setGravity(Gravity.CENTER);

		builder.setView(layout);
		// alertDialog is static, so the handlers below dismiss whichever prompt isBindVIPCard
		// showed last.
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Register and bind open their screen and close the prompt only when Common.getMid
				// returns non-empty text; otherwise a toast is shown and the prompt stays open.
				// callback(0) fires in both cases.
				if (!TextUtils.isEmpty(Common.getMid(context))) {
					Intent registerIntent = new Intent(context,
							MallRegisterVIPActivityV2.class);
					((Activity) context).startActivity(registerIntent);
					alertDialog.dismiss();
				} else {
					Toast.makeText(context, "您还没有选择商场", Toast.LENGTH_SHORT).show();
				}
				callbackListener.callback(0);
			}
		});
		bind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(Common.getMid(context))) {
					Intent bindIntent = new Intent(context,
							MallBindVIPActivityV2.class);
					((Activity) context).startActivity(bindIntent);
					alertDialog.dismiss();
				} else {
					Toast.makeText(context, "您还没有选择商场", Toast.LENGTH_SHORT).show();
				}
				callbackListener.callback(0);
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callbackListener.callback(0);
				alertDialog.dismiss();
			}
		});
		// The back key reports 0 and dismisses; returning false also leaves the event to the
		// dialog's default handling.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					callbackListener.callback(0);
					alertDialog.dismiss();
				}
				return false;
			}
		});
	}
}
