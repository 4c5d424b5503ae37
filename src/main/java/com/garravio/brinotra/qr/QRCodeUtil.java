/*
 * Parses dedicated-address codes into key/value maps and routes other scanned text to a matching
 * action. checkOther tries a link, then a dial number, then an email, and each test launches its
 * intent when it matches. An in-app search screen opens only when none of them matched.
 * resolveResult also stores the parsed mid through LocalData and hands non-dedicated text to
 * checkOther.
 */
package com.garravio.brinotra.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garravio.brinotra.sharedpreferences.LocalData;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCodeUtil {
	private Context context;
	
	public QRCodeUtil(Context context){
		this.context = context;
	}
	
	
	public void checkOther(String qr){
		// && short-circuits, so the first matching test launches its intent and the later tests
		// are not run.
		if (!isUrl(qr) && !isPhoneNumber(qr) && !isEMail(qr)) {
			search(qr);
		}
	}
	
	/**
	 * 解析二维码中的字符串，并将各参数和参数的值分开
	 * @param str
	 */
	public HashMap<String, String> resolveResult(String str) {
		HashMap<String, String> map = new HashMap<String, String>();

		if (str.indexOf("api.shopping-center.example/qr?") != -1) {
			String[] result = str.split("qr\\?"); // m=2001&sid=2&mid=12&n=兑换成功&d=DH30571224#xc=288778
													// &yc=288810&cz=&r=1
			String con = result.length > 1 ? result[1] : "";
			String[] conResult = con.split("&");// [m=2001, sid=2, mid=12,
												// n=兑换成功, d=DH30571224#xc=288778,
												// yc=288810, cz=, r=1]
			for (int i = 0; i < conResult.length; i++) {
				// Limit 2 splits on the first = only, so a value may itself contain =. A pair
				// without = maps to "", and a repeated key keeps its last value.
				String[] pair = conResult[i].split("=", 2);
				String key = pair[0];
				String values = pair.length > 1 ? pair[1] : "";
				map.put(key, values);
			}

			// 保存 mid
			String mid = map.get("mid");
			// Runs for every dedicated-address code, passing null when mid is absent.
			new LocalData(context).setMid(mid);
		} else {
			// Other text is acted on here and an empty map is returned, so callers see every key
			// as null.
			checkOther(str);
		}
		return map;
	}
	
	public boolean isUrl(String qr) {
		boolean isUrl = false;
		// 正则表达式
		String regEx = "^https?://([\\w-]+.)+(/*+./?)*$";
		Pattern p = Pattern.compile(regEx);
		Matcher matcher = p.matcher(qr);
		System.out.println("isUrl:" + qr + "::" + matcher.matches());
		if (matcher.matches()) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(qr));
			try {
				context.startActivity(it);
				// Reports true only when the view intent actually started; a launch failure is
				// logged and returns false, letting checkOther try the next type.
				isUrl = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("网址有误");
		}
		return isUrl;
	}

	public boolean isPhoneNumber(String qr) {
		boolean isPhone = false;
		// 验证号码是否为电话号码
		String phone = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(phone);// 正则表达式逻辑
		Matcher m = p.matcher(qr);
		// The pattern is anchored at both ends, so find succeeds only when the whole text is one
		// of the listed three-character prefixes followed by eight digits.
		if (m.find()) {
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + qr));
			context.startActivity(phoneIntent);
			isPhone = true;
		} else {
			System.out.println("电话号码有误");
		}
		return isPhone;
	}

	public boolean isEMail(String qr) {
		// Starts true and is cleared only on a mismatch.
		boolean isEmail = true;
		// 验证号码是否为电邮
		Pattern p = Pattern.compile("\\w+@(\\w+.)+[a-z]{2,3}");// 正则表达式逻辑
		Matcher m = p.matcher(qr);
		m.matches();
		if (m.matches()) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			String[] to = { qr };
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, qr);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, qr);
			context.startActivity(Intent.createChooser(emailIntent, "发送邮件..."));
		} else {
			System.out.println("邮箱有误");
			isEmail = false;
		}
		return isEmail;
	}
	
	
	public void search(String qr){
		System.out.println("search:" + qr);
		// The casts require context to be an Activity; empty text builds the intent but never
		// starts it.
		Intent intent = new Intent((Activity)context, QRCodeActivity.class);
		intent.putExtra("str", qr);
		if (!TextUtils.isEmpty(qr)) {
			System.out.println("search:" + "qqqqqqqqqqqqqqqqqqqqqq");
			((Activity) context).startActivity(intent);
			
		}
	}

}
