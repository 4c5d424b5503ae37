/*
 * Turns a pay status code and a ticket status code into the label and text colour shown for an
 * order, from colours resolved once in the constructor. Pay statuses 1, 2 and 3 always use the
 * pay-status name in red. Pay status 0 defers to the ticket status, where 2 is red and -1 is very
 * light grey. payStatus combines payStatusName and payStatusColor on one TextView, while qrText
 * and setTextInfo apply their own variants of these rules and report back to the caller.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.header.Header;

public class GrouponStatusUtil {
	
	/**
	 * Colour ints resolved from resources in the constructor and shared by every method.
	 */
	int RED;
	int GREEN;
	int DARK_GREY;
	int ULTRA_LIGHT_GREY;
	
	public GrouponStatusUtil(Context context){
		RED = context.getResources().getColor(R.color.red_text);
		GREEN= context.getResources().getColor(R.color.green_text);
		DARK_GREY= context.getResources().getColor(R.color.dark_grey_text);
		ULTRA_LIGHT_GREY= context.getResources().getColor(R.color.ultra_light_grey_text);
	}
	
	/**
	 * For example, (1, any) is red, (0, 2) is red, (0, -1) is ultra light grey, and (0, 1), (0, 7)
	 * and (5, any) are dark grey.
	 */
	public int payStatusColor(int payStatus,int ticketsStatus){
		int color;
		if(payStatus == 1 || payStatus == 2 || payStatus == 3){
			color = RED;
		}else if(payStatus == 0){
			if(ticketsStatus == 1){
				color = DARK_GREY;
			}else if(ticketsStatus == 2){
				color = RED;
			}else if(ticketsStatus == -1){
				color = ULTRA_LIGHT_GREY;
			}else{
				color = DARK_GREY;
			}
		}else{
			color = DARK_GREY;
		}
		return color;
	}
	
	/**
	 * 获取状态文字
	 * @param payStatus
	 * @param ticketsStatus
	 * @param payStatisName
	 * @param ticketsStatusName
	 * @param et
	 * @return
	 */
	public String payStatusName(int payStatus, int ticketsStatus,
			String payStatisName, String ticketsStatusName,String et) {

		Common.println("payStatus:"+payStatus+":payStatisName:"+payStatisName+":ticketsStatus:"+ticketsStatus+":ticketsStatusName:"+ticketsStatusName);
		// With pay status 0, an et other than "-1" replaces the ticket name with an expiry prefix
		// plus et formatted by Common.formatDateTime, while "-1" keeps the name. et must not be
		// null, since equals is called on it.
		if (payStatus == 0) {
			if(!et.equals("-1")){
				ticketsStatusName = "有效期至:"+ Common.formatDateTime(et, "yyyy年MM月dd日");
			}
			return ticketsStatusName;
		} else {
			return payStatisName;
		}
	}
	
	public String qrText(TextView qrText,int payStatus,int ticketsStatus,
			String payStatisName,
			String ticketsStatusName,String qrString,
			Header header){
		// Stays "" when no case matches, such as (0, 3) or (5, any), and then qrText and header
		// are left untouched.
		String text = "";
		if (payStatus == 1||payStatus == 2||payStatus == 3) {
			qrText.setTextColor(RED);
			qrText.setText(payStatisName);
			text = payStatisName;
			// The header's right side is hidden for pay statuses 1–3 and for ticket status 2, but
			// not for ticket statuses 1 or -1.
			header.setRightVisibility(false);
		} else {
		    if(payStatus == 0){
		    	if(ticketsStatus == 1){
		    		// The view shows Common.resolveString(4, qrString), while the method returns
		    		// the unprocessed qrString.
		    		qrText.setText(Common.resolveString( 4, qrString));
		    		qrText.setTextColor(DARK_GREY);
		    		text = qrString;
		    	}else if(ticketsStatus == 2){
		    		qrText.setText(ticketsStatusName);
		    		qrText.setTextColor(RED);
		    		text = ticketsStatusName;
		    		header.setRightVisibility(false);
		    	}else if(ticketsStatus == -1){
		    		qrText.setText(ticketsStatusName);
		    		qrText.setTextColor(ULTRA_LIGHT_GREY);
		    		text = ticketsStatusName;
		    	}
		    }
		}
		return text;
	}
	
	public boolean setTextInfo(TextView qrText,int payStatus,int ticketsStatus,String payStatisName,String ticketsStatusName){
	    // Returns true only when pay status is 0. There, ticket status 1 is green, unlike
	    // payStatusColor's dark grey, and any other unlisted ticket status keeps the view's
	    // current colour.
	    boolean result = false;
		if(payStatus == 1 || payStatus == 2 || payStatus == 3){
	    	qrText.setTextColor(RED);
	    	qrText.setText(payStatisName);
	    	result = false;
	    }else{
	    	if(payStatus == 0){
	    		qrText.setText(ticketsStatusName);
	    		if(ticketsStatus == 1){
	    			qrText.setTextColor(GREEN);
	    		}else if(ticketsStatus == 2){
	    			qrText.setTextColor(RED);
	    		}else if(ticketsStatus == -1){
	    			qrText.setTextColor(ULTRA_LIGHT_GREY);
	    		}
	    		result = true;
	    	}
	    }
		return result;
	}

	/**
	 * 设置文字与颜色
	 * @param textStatus
	 * @param payStatus
	 * @param ticketsStatus
	 * @param payStatisName
	 * @param ticketsStatusName
	 * @param et
	 */
	public void payStatus(TextView textStatus,int payStatus,int ticketsStatus,String payStatisName,String ticketsStatusName,String et){
		textStatus.setText(payStatusName(payStatus, ticketsStatus, payStatisName, ticketsStatusName,et));
		
		textStatus.setTextColor(
				payStatusColor(payStatus, ticketsStatus));
	}

	/**
	 * 设置文字与颜色
	 * @param textStatus
	 * @param payStatus
	 * @param ticketsStatus
	 * @param payStatisName
	 * @param ticketsStatusName
	 */
	public void payStatus(TextView textStatus,int payStatus,int ticketsStatus,String payStatisName,String ticketsStatusName){
		// Passing "-1" as et makes payStatusName keep the ticket name instead of an expiry date.
		textStatus.setText(payStatusName(payStatus, ticketsStatus, payStatisName, ticketsStatusName,"-1"));
		textStatus.setTextColor(payStatusColor(payStatus, ticketsStatus));
	}
}
