/*
 * Turns a server JSON reply into a status code and a user-facing toast, reading the status from
 * the "m" field. getMessage maps known codes to text and lets a non-empty "_e" field override that
 * text. For codes that signal an unknown account or lost authorization, getMessage also logs the
 * user out through LocalData. Toast shows the text only when it is non-null, and checkHttpResult
 * calls Toast for every code except SUCCESS before returning a status.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.sharedpreferences.LocalData;

import org.json.JSONObject;

/**
 * The four constants serve both as codes the server sends in "m" and as return values of
 * checkHttpResult; -4 and -5 are matched only in getMessage.
 */
public class CheckCallback {
	
	/** 正确 **/
	public final static int SUCCESS = 1;
	/** 未检测到网络 **/
	public final static int NO_NETWORK = -1;
	/** 网络异常 **/
	public final static int EXCEPTION = -2;
	/** 连接超时 **/
	public final static int TIMEOUT = -3;

	/**
	 * 返回结果
	 */
	public static int checkHttpResult(Context context,JSONObject json) {

		// Starts as SUCCESS, so code 1 returns without any toast.
		int flag = SUCCESS;
		// optInt yields 0 when "m" is missing or not numeric; that falls to the default branch,
		// where getMessage finds no text unless "_e" is set, and 0 is returned.
		int code = json.optInt("m");
		switch (code) {
		// Each of the three network codes shows its own message, yet the returned flag is
		// NO_NETWORK for all three.
		case NO_NETWORK:
			Toast(context,json);
			flag = NO_NETWORK;
			break;
		case EXCEPTION:
			Toast(context,json);
			flag = NO_NETWORK;
			break;
		case TIMEOUT:
			Toast(context,json);
			flag = NO_NETWORK;
			break;
		case SUCCESS:
			break;
		// Any other code, such as 1114 for a wrong password, shows its message and is returned
		// unchanged, so callers can branch on the server's own code; -4 and -5 also land here and
		// come back as -4 and -5.
		default:
			Toast(context,json);
			flag = code;
			break;
		}
		return flag;
	}
	
	/**
	 * 提示
	 */
	public static void Toast(Context context,JSONObject json){
		// The text is built a second time on the next line, so for codes that call exitLogin the
		// logout runs twice for each toast shown.
		String msg = getMessage(context,json);
		if(msg!=null){
			Toast.makeText(context, getMessage(context,json),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 获取内容
	 */
	public static String getMessage(Context context,JSONObject json){
		int code = json.optInt("m");
		// Stays null for SUCCESS and unknown codes unless "_e" supplies text, and a null result
		// tells Toast to show nothing.
		String msg = null;
		switch (code) {
		/*-----公用状态码-----*/
		case SUCCESS:      break;
		case NO_NETWORK:   msg = "应用未检测到网络";    break;
		case EXCEPTION:    msg = "网络异常,请刷新重试"; break;
		case TIMEOUT:      msg = "链接超时,请刷新重试"; break;
		case -4:           msg = "网络异常,请刷新重试"; break;
        case -5:           msg = "网络异常,请刷新重试"; break;
		/*-----用户-----*/
		case 1101:         msg = "手机号不能为空";  break;
		case 1102:         msg = "乐享号不能为空";  break;
		case 1103:         msg = "存在有相同的手机号";  break;
		case 1104:         msg = "昵称不能为空";   break;
		case 1105:         msg = "存在有相同的昵称";  break;
		case 1106:         msg = "系统错误,注册用户失败";  break;
		case 1107:         msg = "请输入正确的手机号码"; break;
		case 1108:         msg = "验证码发送失败,请重试"; break;
		case 1109:         msg = "验证码不能为空"; break;
		case 1110:         msg = "验证码已过有效期,请重获取验证码"; break;
		case 1111:         msg = "验证码已过有效期或者手机号与验证码不匹配,请重获取验证码";  break;
		case 1112:         msg = "从SNS获取数据失败,请重试";  break;
		case 1113:         msg = "您的微博已绑定其他账号";  break;
		case 1114:         msg = "登录的用户名和密码错误,请重试";  break;
		case 1115:         msg = "账号已被禁用";  break;
		// For 1116 and 1117, as for 1202 to 1205 below, building the message also clears the login
		// through LocalData, so calling getMessage has that side effect.
		case 1116:         msg = "找不到该用户";  new LocalData(context).exitLogin(); break;
		case 1117:         msg = "无效的乐享号";  new LocalData(context).exitLogin(); break;
		case 1118:         msg = "密码不能为空";  break;
		case 1119:         msg = "请输入手机号/乐享号/昵称中某一项";  break;
		case 1120:         msg = "请输入原密码";                     break;
		case 1121:         msg = "请输入新密码";                 break;
		case 1122:         msg = "您输入的密码与账户密码不一致，请重试";                         break;
		case 1123:         msg = "手机号不存在数据库中";                       break;
		case 1124:         msg = "密码超过了长度限制，应该为6-20位之间";                   break;
		case 1125:         msg = "昵称为数字，字母，下划线和中文，长度为2-20位";               break;
		case 1126:         msg = "该账号未绑此微博";              break;
		case 1127:         msg = "该账户不存在";       break;
		/*-----授权-----*/
		case 1201:         msg = "跳转到注册页面";      break;
		case 1202:         msg = "授权过期或者不存在，请重新登录"; new LocalData(context).exitLogin();  break;
		case 1203:         msg = "用户授权时间已过期";    new LocalData(context).exitLogin();break;
		case 1204:         msg = "您的账号已在其他设备上登录，请重新登录"; new LocalData(context).exitLogin(); break;
		case 1205:         msg = "未找到授权信息，跳转到登录页面，重新登录"; new LocalData(context).exitLogin(); break;
		/*-----商场信息-----*/
		case 2101:         msg = "商场不存在";    break;
		case 2102:         msg = "商场被冻结";     break;
		case 2103:         msg = "商场不支持开通会员卡";   break;
		/*-----商家信息-----*/
		case 3101:         msg = "商户不存在";    break;
		case 3102:         msg = "商家已被冻结";   break;
		/*-----优惠-----*/
		case 4101:         msg = "优惠不存在";     break;
		case 4102:         msg = "优惠非正常状态";    break;
		case 4103:         msg = "优惠已过期";    break;
		case 4104:         msg = "优惠参加人数已满";    break;
		case 4105:         msg = "参数错误";     break;
		case 4106:         msg = "已参与过该优惠活动";   break;
		case 4107:         msg = "优惠券未使用不得重复领取";     break;
		case 4108:         msg = "内部错误，参与优惠活动失败";     break;
		/*-----评论-----*/
		case 5101:         msg = "评论不得少于5个字";   break;
		case 5102:         msg = "评论失败";  break;
		case 5103:         msg = "获取评论列表失败";    break;
		case 5104:         msg = "酷评分数必须介于0和10之间";  break;
		/*-----订单-----*/
		case 6101:         msg = "订餐时间应大于当前时间";  break;
		case 6102:         msg = "订单不存在";            break;
		case 6103:         msg = "此订单已过期";    break;
		case 6104:         msg = "该订单无法进行此操作";     break;
		case 6105:         msg = "未找到座位信息";        break;
		case 6106:         msg = "未找到对应的座位信息";        break;
		case 6107:        msg = "已订数量信息错误";        break;
		case 6108:        msg = "请选择包厢类型";        break;
		/*-----会员卡-----*/
		case 8101:        msg = "申请会员卡失败";         break;
		case 8102:		 msg = "获取我的卡包失败";       break;
		case 8103:        msg = "该商户未开卡";           break;
		case 8104:        msg = "不存在该会员卡";           break;
		case 8105:        msg = "该会员卡已被删除";           break;
		case 8106:        msg = "该会员卡已被冻结";           break;
		case 8107:        msg = "无权删除该会员卡";         break;
		case 8108:        msg = "已领取本商户会员卡";          break;
		/*-----电影-----*/
		case 10101:       msg = "电影院暂无排片计划";       break;
		case 10102:       msg = "未找到该电影";       break;
		case 10103:       msg = "商场没有电影院";             break;
		/*-----排队/取号-----*/
		case 13101:       msg = "领号失败";             break;
		case 13102:       msg = "相同餐厅同一时段最多领号数超出";             break;
		case 13103:       msg = "不同餐厅同一时间段最多有效领号数超出";             break;
		case 13104:       msg = "未找到对应的号";           break;
		case 13105:       msg = "只有当已过号时，才能重新领号";         break;
		case 13106:       msg = "商家服务器无法访问";       break;
		case 13107:       msg = "商家服务器无法访问";       break;
		case 13108:       msg = "所取消的票不存在";    break;
		case 13109:       msg = "已在此商家存在正在排队的票号";           break;
		case 13110:       msg = "所排队商家不存在";           break;
		case 13111:       msg = "当前非就餐排队时间";           break;
		case 13114:       msg = "已叫到此号";                   break;
   
		/*-----会员卡-----*/   
		case 14101:       msg = "已开通过商场会员卡";        break;
		case 14102:       msg = "开通商场会员卡失败";        break;
		case 14103:       msg = "未开通商场会员卡";        break;
		case 14104:       msg = "商场会员卡被冻结";        break;
		case 14105:       msg = "商场未设置会员等级数据";        break;
		case 14106:       msg = "商场不支持会员卡绑定";        break;
		case 14107:       msg = "会员卡已失效,请联系开通商场";        break;
		case 14108:       msg = "请先开通会员卡或绑定实体卡";        break;
		case 14109:       msg = "会员卡绑定失败";        break;
		case 14110:       msg = "商场不支持开卡功能";        break;
		case 14111:       msg = "更新会员卡资料失败";        break;
		case 14112:       msg = "开通商场会员卡失败";        break;
		case 14301:       msg = "姓名不能为空";        break;
		case 14302:       msg = "手机号不能为空";        break;
		case 14303:       msg = "身份证号不能为空";        break;
		case 14304:       msg = "姓名与会员卡卡号不匹配";        break;
		case 14305:       msg = "手机号与会员卡卡号不匹配";        break;
		case 14306:       msg = "证件号与会员卡卡号不匹配";        break;
		case 14307:       msg = "已经用这个手机号注册过";        break;
		case 14308:       msg = "已经用这个证件号注册过";        break;
		case 14309:       msg = "证件号过长，请重新输入";        break;
		/*-----积分-----*/
		case 17101:      msg = "数据错误";              break;
		case 17103:      msg = "已积过分";          break;
		case 17104:      msg = "商场未设置积分规则";          break;
		case 17105:      msg = "积分历史添加失败";        break;
		case 20102:      msg = "菜单不存在";        break;
		case 21101:      msg = "你离商场太远了，不能签到";       break;
		case 21102:      msg = "你刚签过到了，过会儿再来吧";        break;
		case 21103:      msg = "签到失败，请稍后重试";        break;
		default:                                        break;

		}
		// A non-empty "_e" field replaces the mapped text for any code, including SUCCESS. For
		// example, {"m":1114,"_e":"x"} yields "x", while {"m":1} with no "_e" yields null. Any
		// exitLogin call above has already run either way.
		if(!TextUtils.isEmpty(json.optString("_e"))){
			msg = json.optString("_e");
		}
		return msg;
	}
}
