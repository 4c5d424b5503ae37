/*
 * Validates form input (phone, email, verification code, user name, password) and date or time
 * choices, returning true when the value passes. Field checks report a failure on the given
 * MyEditText by calling setIsError(true) and setError with a message and one shared warning icon,
 * and some failures also move focus to the field. The name and password checks clear the error
 * again on success, while the phone and code checks leave any earlier error in place. The time and
 * date checks show a short Toast on the stored Context instead.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.MyEditText;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckParams {
	private Context context;

	Drawable warningDrawable;
	public CheckParams(Context context){
		this.context = context;
		// Loaded once here and reused by every check, so each error shows the same icon.
		warningDrawable = context.getResources().getDrawable(R.drawable.ic_warning);
		// TextView.setError with a Drawable uses the bounds already set on it, so they are fixed
		// here to the icon's minimum size.
		warningDrawable.setBounds(0, 0, warningDrawable.getMinimumWidth(),  warningDrawable.getMinimumHeight());
	}
	
	/**
	 * A null or empty value fails, sets the empty-value message and requests focus. A non-empty
	 * but wrong number fails without moving focus. A pass returns true but does not clear an
	 * earlier error.
	 */
	public boolean isPhone(String value,MyEditText edit){
		boolean result = true;
		if(!TextUtils.isEmpty(value)){
			if(!isPhoneNumber(value)){
				result = false;
				edit.setIsError(true);
				edit.setError("请输入正确的手机号码", warningDrawable);
			}
		}else{
			result = false;
			edit.setIsError(true);
			edit.requestFocus();
			edit.setError("手机号不能为空", warningDrawable);
		}
		return result;
	}
	
	public boolean isPhoneNumber(String mobiles){  
		boolean flag = false;
		 try{
	        // Needs exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more. For
	        // example, "13812345678" matches, "12812345678" fails on its second digit, and a
	        // 12-digit value fails on the end anchor. A null input makes matcher throw, which is
	        // caught, so the result stays false.
	        Pattern p = Pattern.compile("^1[34578]\\d{9}$");
	        Matcher m = p.matcher(mobiles);
	        flag = m.matches();
		}catch(Exception e){
			
		}
        return flag;
	}
	
	/** 
	 * 
	 * 判斷輸入的是否為郵箱格式
	 * @param e_mail 
	 * false為格式錯誤,true為郵箱
	 */ 
	public boolean isE_mail(String e_mail){
		boolean flag = false;
		try{
	        // Accepts a local part of letters, digits, underscore, hyphen or dot, then "@", then
	        // either a bracketed run of three dotted numbers or one or more dot-ended labels. It
	        // ends with 2–4 letters or 1–3 digits and an optional closing bracket. A five-letter
	        // final suffix therefore fails.
	        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)" +
	        		"|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
	        Matcher m = p.matcher(e_mail);
	        flag = m.matches();
		}catch(Exception e){
			
		}
        // Prints the result and the input to standard output on every call.
        System.out.println("isE_mail:" + flag + ":e_mail:" + e_mail);
        return flag;
	}
	
	/**
	 * Rejects only null or empty input, without requesting focus. A non-empty value passes and
	 * does not clear any earlier error.
	 */
	public boolean isPhoneKey(String value,MyEditText edit){
		boolean result = true;
		if(value == null || value.equals("")){
			result = false;
			edit.setIsError(true);
			edit.setError("验证码不能为空", warningDrawable);
		}
		return result;
	}
	
	/**
	 * 检查用户名
	 */
	public boolean isName(String value,MyEditText edit){
		// Bounds are inclusive: "ab" (2 chars) passes and 21 chars fails. A pass clears the
		// field's error state and icon.
		boolean result = true;
		if(value == null || "".equals(value)){
			result = false;
			edit.setIsError(true);
			edit.setError("用户名不能为空", warningDrawable);
		}else{
			if(value.length()<2 || value.length()>20){
				result = false;
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("数字，字母，下划线和中文，长度为2-20位", warningDrawable);
			}else{
				edit.setIsError(false);
				edit.setError(null,null);
			}
		}
		return result;
	}

    /**
     * Same flow as the fixed 2–20 form, with the bounds and the message built from the arguments.
     * With min 3 and max 10, "ab" fails and "abc" passes.
     */
    public boolean isName(String value,MyEditText edit,int minLength,int maxLength){
		boolean result = true;
		if(value == null || "".equals(value)){
			result = false;
			edit.setIsError(true);
			edit.setError("用户名不能为空", warningDrawable);
		}else{
			if(value.length()<minLength || value.length()>maxLength){
				result = false;
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("数字，字母，下划线和中文，长度为"+minLength+"-"+maxLength+"位", warningDrawable);
			}else{
				edit.setIsError(false);
				edit.setError(null,null);
			}
		}
		return result;
	}
	
	/**
	 * 检查密码
	 */
	public boolean isPwd(String value,MyEditText edit){
		boolean result = true;
		if(value == null || "".equals(value)){
			result = false;
			edit.setIsError(true);
			edit.setError("密码不能为空", warningDrawable);
		}else{
			if(value.length()<6 || value.length() >20){
				result = false;
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("密码长度应在6-20位之间", warningDrawable);
			}else{
				edit.setIsError(false);
				edit.setError(null,null);
			}
		}
		return result;
	}

    /**
     * Same as the fixed-range form, with caller-supplied inclusive bounds in both the test and the
     * message.
     */
    public boolean isPwd(String value,MyEditText edit,int minLength,int maxLength){
		boolean result = true;
		if(value == null || "".equals(value)){
			result = false;
			edit.setIsError(true);
			edit.setError("密码不能为空", warningDrawable);
		}else{
			if(value.length()<minLength || value.length() >maxLength){
				result = false;
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("密码长度应在"+minLength+"-"+maxLength+"位之间", warningDrawable);
			}else{
				edit.setIsError(false);
				edit.setError(null,null);
			}
		}
		return result;
	}

    public boolean checkTime(String value){
        boolean result = false;
        int i = SystemInfoUtil.checkToDate(value);
        // A result of 0 or -1 from SystemInfoUtil.checkToDate rejects the time with a Toast. Any
        // other value passes.
        if(i == 0 || i == -1){
            Toast.makeText(context, "订餐时间应大于当前时间", Toast.LENGTH_SHORT).show();
        }else{
            result = true;
        }
        return result;
    }

    public boolean checkDate(int month,int date){
        boolean result = false;
        // Date.getMonth is zero-based, hence the +1 to compare with the 1-based month. With today
        // as 10 March, (3, 9) is rejected, while (3, 10) and (4, 1) pass.
        if(month < new Date().getMonth()+1){
            Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();
            return result;
        }else if(month == new Date().getMonth()+1 && date < new Date().getDate()){
            Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();
            return result;
        }
        return true;
    }
}
