/*
 * Static helpers for logging, screen size, image URLs, number and string formatting, dates,
 * connectivity, dialling and opening links. A small instance part runs Baidu location with
 * retries. All date helpers go through getDate, which accepts /Date(ms)/ text, long millisecond
 * strings and a list of patterns. An instance keeps the activity and the CoCallBack. The listener
 * must be set through setOnCallBackListener before getCoordinate for any result to reach it, and
 * results are posted to the main thread.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.sharedpreferences.LocalData;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用方法：日志、屏幕、应用类型、图片地址、日期、网络、电话、定位
 */
public class Common {

	private static final String TAG = "Brinotra";

	/** 本应用类型（随请求以 _at 上传）：购物商场 */
	private static final int APP_TYPE = 35;

	/** 图片服务器（服务端返回相对路径时使用） */
	private static final String IMG_ROOT_URL = "http://upload.shopping-app.example/";

	/** 微信 AppId（发布时填写） */
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	/** 连续定位失败的最大次数 */
	private static final int MAX_LOCATE_COUNT = 6;

	/** 服务端日期的可能格式，先长后短 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd" };

	private Activity activity;
	private CoCallBack mCallBack;
	/**
	 * Tied to the main looper, so location results are handled on the UI thread whatever thread
	 * the location API calls back on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Common() {
	}

	public Common(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 定位结果回调
	 */
	public interface CoCallBack {
		/** 定位成功 */
		void getCoordinate(double lat, double lng);

		/** 定位失败 */
		void restart();
	}

	public void setOnCallBackListener(CoCallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * 百度定位取当前坐标，结果异步回调给 setOnCallBackListener 设置的监听。
	 * locateCount 为已经失败的次数（用户取消过定位时传 6：只再试一次），
	 * 累计失败 MAX_LOCATE_COUNT 次后回调 restart()。
	 */
	public void getCoordinate(final Activity activity, final int locateCount) {
		// Replaces any activity given to the constructor.
		this.activity = activity;
		BaiduLocationAPI.getInstance(activity).requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Once the activity is finishing, the result is dropped: no retry and no
						// callback.
						if (activity.isFinishing()) {
							return;
						}
						// A fix at exactly 0,0 counts as a failure. Starting from locateCount 0,
						// there are 6 attempts (counts 0–5) before restart(). Starting from 6, the
						// check 7 < 6 fails, so the first failure goes straight to restart().
						if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
							println("定位成功:" + location.getLatitude() + "," + location.getLongitude());
							if (mCallBack != null)
								mCallBack.getCoordinate(location.getLatitude(), location.getLongitude());
						} else if (locateCount + 1 < MAX_LOCATE_COUNT) {
							println("定位失败，重新定位:" + (locateCount + 1));
							getCoordinate(activity, locateCount + 1);
						} else {
							if (mCallBack != null)
								mCallBack.restart();
						}
					}
				});
			}
		});
	}

	/**
	 * 拨打电话（先确认）
	 */
	public void tel(final String phone, final Context context) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("拨打电话").setMessage(phone)
				.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callPhone(phone, context);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 打开拨号界面
	 */
	public static void callPhone(String phone, Context context) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 调试日志
	 */
	public static void println(String msg) {
		// String.valueOf makes a null message log as "null" instead of failing.
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(int dp, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5, which
		// is 5.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 应用类型
	 */
	public static int checkMall(Context context) {
		// The context is ignored; the result is always the constant.
		return APP_TYPE;
	}

	/**
	 * 当前商场id
	 */
	public static String getMid(Context context) {
		// Reads the stored id anew on every call.
		return new LocalData(context).getMid();
	}

	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getWeiXin() {
		return WEIXIN_APP_ID;
	}

	/**
	 * 指定尺寸的图片地址；type 为图片质量/裁剪方式
	 */
	public static String getFullImgURL(String path, int w, int h, int type) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		String url = getImgURL(path);
		// Example: "/a.jpg" with 100, 200, 1 becomes IMG_ROOT_URL + "a.jpg?w=100&h=200&t=1". A URL
		// that already has a query gets "&" instead of "?".
		return url + (url.contains("?") ? "&" : "?") + "w=" + w + "&h=" + h + "&t=" + type;
	}

	/**
	 * 原图（按屏幕大小）地址
	 */
	public static String getNormalImgURL(String path, Context context) {
		return getNormalImgURL(path, context, 1);
	}

	public static String getNormalImgURL(String path, Context context, int quality) {
		// Requests the image at the full screen size in pixels.
		return getFullImgURL(path, getWidth(context), getHeight(context), quality);
	}

	private static String getImgURL(String path) {
		// Expects a non-null path. Absolute http/https paths are kept, and one leading '/' is
		// dropped so the root's trailing '/' is not doubled.
		path = path.trim();
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return IMG_ROOT_URL + path;
	}

	/**
	 * 分享文字中的链接
	 */
	public static String getSinaUrl(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		// Returns only the first http/https link. The match stops at a space or any character
		// outside the set, such as Chinese text.
		Matcher m = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+").matcher(text);
		return m.find() ? m.group() : "";
	}

	/**
	 * 每 n 位加一个空格（券码显示）
	 */
	public static String resolveString(int n, String code) {
		if (code == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < code.length(); i++) {
			// Example: n = 4 and "12345678" gives "1234 5678". With n <= 0 no spaces are added.
			if (i > 0 && n > 0 && i % n == 0)
				sb.append(' ');
			sb.append(code.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 保留 places 位小数（四舍五入）
	 */
	public static String decimalPlace(String num, int places) {
		try {
			// HALF_UP, so "2.345" with 2 places gives "2.35", and toPlainString avoids exponent
			// form. Text that is not a number is returned unchanged, and null stays null.
			return new BigDecimal(num.trim()).setScale(places, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return num;
		}
	}

	/**
	 * 去掉小数末尾的 0 和小数点
	 */
	public static String subZeroAndDot(String s) {
		// Only strings with a dot after the first character are touched, so "100" keeps its zeros.
		// "12.500" becomes "12.5", and "3.00" becomes "3." and then "3".
		if (s != null && s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	/**
	 * MD5（32位小写）
	 */
	public static String md5shot(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null input is hashed as the empty string.
			byte[] b = md.digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// The & 0xff keeps negative bytes from being sign-extended, so each byte gives
				// exactly two hex digits and 32 in all.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 评分：整数部分大字，小数部分小字
	 */
	public static Spanned getScore(String score, int color, int bigSp, int smallSp) {
		if (score == null) {
			score = "";
		}
		SpannableString ss = new SpannableString(score);
		int dot = score.indexOf('.');
		// Example: for "4.5", end = 1, so "4" is drawn at bigSp and ".5" at smallSp. Without a dot
		// the whole text is big.
		int end = dot < 0 ? score.length() : dot;
		ss.setSpan(new ForegroundColorSpan(color), 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(bigSp, true), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (end < score.length())
			ss.setSpan(new AbsoluteSizeSpan(smallSp, true), end, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 会员卡背景色（服务端颜色，如 #FF8800）
	 */
	public static void setSelectedVipCardBg(String colour, View view) {
		if (TextUtils.isEmpty(colour) || view == null) {
			return;
		}
		colour = colour.trim();
		// A missing '#' is added. An invalid colour is only logged, and the view keeps its old
		// background.
		if (!colour.startsWith("#"))
			colour = "#" + colour;
		try {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.parseColor(colour));
			bg.setCornerRadius(dip2px(8, view.getContext()));
			view.setBackgroundDrawable(bg);
		} catch (IllegalArgumentException e) {
			println("会员卡颜色错误:" + colour);
		}
	}

	public static String phoneToStar(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone == null ? "" : phone;
		}
		// Masks the 4 middle characters: for an 11-character string start = (11 - 4) / 2 = 3, so
		// "12345678901" becomes "123****8901". Strings shorter than 7 come back unchanged.
		int start = (phone.length() - 4) / 2;
		StringBuilder sb = new StringBuilder(phone);
		for (int i = start; i < start + 4; i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}

	/**
	 * 距离（米）
	 */
	public static String formatDistance(int metres) {
		if (metres < 1000) {
			return metres + "m";
		}
		// Example: 999 gives "999m". 1250 gives 1.25, which HALF_UP rounds to "1.3km".
		return new BigDecimal(metres / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "km";
	}

	/* ---------------------------- 日期 ---------------------------- */

	/**
	 * 解析服务端日期，无法解析返回 null
	 */
	public static Date getDate(String s) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		s = s.trim();
		// Matches forms like "/Date(1500000000000+0800)/". Only the millisecond number is used,
		// and any offset after it is skipped by [^)]*.
		Matcher m = Pattern.compile("^/?Date\\((-?\\d+)[^)]*\\)/?$").matcher(s);
		if (m.find()) {
			return new Date(Long.parseLong(m.group(1)));
		}
		// Only all-digit strings with at least 12 digits are read as milliseconds; shorter numbers
		// fall through to the patterns.
		if (s.matches("^\\d{12,}$")) {
			return new Date(Long.parseLong(s));
		}
		for (String p : DATE_PATTERNS) {
			SimpleDateFormat df = new SimpleDateFormat(p, Locale.CHINA);
			// Strict parsing plus the full-length check mean a pattern wins only if it consumes
			// the whole text. A value shaped like yyyy-MM-dd HH:mm fails the seconds patterns and
			// is caught by the fourth one.
			df.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = df.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		// 如 1985-1-1
		SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
		ParsePosition pos = new ParsePosition(0);
		Date d = df.parse(s.replace('/', '-'), pos);
		return pos.getIndex() > 0 ? d : null;
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 服务端日期按 pattern 显示；无法解析时原样返回
	 */
	public static String formatDateTime(String src, String pattern) {
		Date d = getDate(src);
		if (d == null) {
			// Null input yields "" rather than null.
			return src == null ? "" : src;
		}
		return format(d, pattern);
	}

	/**
	 * 日期按 pattern 显示；无法解析返回 ""
	 */
	public static String formatDate(String src, String pattern) {
		Date d = getDate(src);
		return d == null ? "" : format(d, pattern);
	}

	/**
	 * 时间（毫秒数或日期文字）按 pattern 显示
	 */
	public static String formatTimeToCustom(String time, String pattern) {
		// Values below 100000000000 are read as seconds, e.g. a 10-digit "1500000000" is
		// multiplied by 1000. These 10–11 digit values would not pass getDate's 12-digit
		// millisecond check.
		if (time != null && time.trim().matches("^\\d{10,}$")) {
			long t = Long.parseLong(time.trim());
			if (t < 100000000000L)
				t *= 1000; // 秒
			return format(new Date(t), pattern);
		}
		return formatDateTime(time, pattern);
	}

	private static String dayAfter(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Uses the device clock and default time zone. The fixed pattern is what lets getDateInfo
		// take the first 10 characters as the day.
		return format(c.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getToday() {
		return dayAfter(0);
	}

	public static String getTomorrow() {
		return dayAfter(1);
	}

	/** 后天 */
	public static String getAcquired() {
		return dayAfter(2);
	}

	/**
	 * "1" 今天，"2" 明天，否则 MM月dd日
	 */
	public static String getDateInfo(String date) {
		Date d = getDate(date);
		if (d == null) {
			return date == null ? "" : date;
		}
		String day = format(d, "yyyyMMdd");
		// Both sides are compared as yyyyMMdd, so the time of day is ignored.
		if (day.equals(getToday().substring(0, 10).replace("-", ""))) {
			return "1";
		} else if (day.equals(getTomorrow().substring(0, 10).replace("-", ""))) {
			return "2";
		}
		return format(d, "MM月dd日");
	}

	/**
	 * 与当前时间比较：时间在将来 <0，相等或无法解析 0，已过 >0
	 */
	public static int checkTime(String time) {
		Date d = getDate(time);
		if (d == null) {
			return 0;
		}
		// compareTo returns -1, 0 or 1.
		return new Date().compareTo(d);
	}

	/**
	 * 订单结束时间：开始时间 + wt 分钟
	 */
	public static Date getendDate(Date start, int wt) {
		if (start == null) {
			return null;
		}
		// The 1000L makes the final multiply long, so the millisecond offset is not computed in
		// int.
		return new Date(start.getTime() + wt * 60 * 1000L);
	}

	/**
	 * 倒计时 HH:mm:ss，日期为空返回 ""
	 */
	public static String countdown(Date now, Date end) {
		if (now == null || end == null) {
			return "";
		}
		// Negative time left is clamped to 00:00:00. Hours do not wrap at 24: 90061 s gives
		// "25:01:01".
		long s = Math.max(0, (end.getTime() - now.getTime()) / 1000);
		return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/**
	 * 两个时间的间隔，如 1天2小时3分钟
	 */
	public static String getTimeDifference(String start, String end) {
		Date s = getDate(start);
		Date e = getDate(end);
		if (s == null || e == null) {
			return "";
		}
		// Example: 1501 minutes gives 1 day, 25 % 24 = 1 hour and 1 minute, "1天1小时1分钟". Exactly
		// 1440 gives "1天0小时0分钟", and 45 gives "45分钟".
		long minutes = Math.max(0, (e.getTime() - s.getTime()) / 60000);
		long days = minutes / (24 * 60);
		long hours = minutes / 60 % 24;
		StringBuilder sb = new StringBuilder();
		if (days > 0)
			sb.append(days).append("天");
		if (days > 0 || hours > 0)
			sb.append(hours).append("小时");
		sb.append(minutes % 60).append("分钟");
		return sb.toString();
	}

	/* ---------------------------- 网络 ---------------------------- */

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when an active network exists and is connected.
		return info != null && info.isConnected();
	}

	public static boolean isWiFiOpen(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}

	/**
	 * WiFi 未开启时提示去设置，返回 false
	 */
	public static boolean checkWifiisOpenShowAlert(final Activity activity) {
		if (isWiFiOpen(activity)) {
			return true;
		}
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("室内定位需要开启WiFi，是否去设置？")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
		// Returns false at once; the user's answer in the dialog is not waited for.
		return false;
	}

	/**
	 * 当前商场是否支持室内定位
	 */
	public static boolean isLocation(Context context) {
		BrinotraApplication app = BrinotraApplication.getInstance();
		// False until the application instance and its mallInfo exist.
		return app != null && app.mallInfo != null && app.mallInfo.isIndoorNavigation();
	}

	/**
	 * 用浏览器打开链接
	 */
	public static void openUrl(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Failures such as no app handling the URI are logged instead of thrown.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			println("openUrl:" + e);
		}
	}
}
