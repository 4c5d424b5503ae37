/*
 * Turns fixed survey option lists into lookups. Each category constant selects a private method
 * that splits an id#label string into entries. getInfo returns the entries for a category, and
 * getInfoById returns the label for one id. The class also tests mall membership, either by the
 * group id on the application's mallInfo or by a checkMall code.
 */
package com.garravio.brinotra.util.app;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;
import java.util.List;

public class XyhUtil {
	
	/**
	 * Category tags passed to getInfo and getInfoById; a value outside 1 to 10 matches no branch
	 * in either method.
	 */
	public static int AREA = 1;//所处区域
	public static int FAMILT_NAME = 2;//民族
	public static int PROFESSION = 3;//职业
	public static int REACH_MALL_TIME = 4;//到商场时间
	public static int RECOR_OF_FORMAL_SCHOOLING = 5;//学历
	public static int REVENUE = 6;//收入
	public static int TRANSPORT = 7;//交通工具
	public static int HOBBY = 8;//爱好
	public static int ATTENTION_INFO = 9;//关注的信息
	public static int RECEIVE_INFO = 10;//接收的信息
	
	//区域，暂无数据
	private static List<String> getArea(){
		
		// Returns null rather than a list, so getInfo(AREA) hands null to its caller.
		// getInfoById(AREA, id) yields an empty string, because the private getInfo checks for
		// null.
		return null;
	}
	
	//民族
	private static List<String> getFamilyName(){
		// Entries are separated by ## and each entry is id#label, which is the format getMap and
		// the private getInfo rely on.
		String map = "65#汉族##66#壮族##67#满族##68#回族##69#苗族##70#维吾尔族##71#蒙古族##72#藏族##73#彝族##74#黎族##75#布依族##76#朝鲜族##77#侗族##78#瑶族##79#白族##80#土家族##81#哈尼族##82#哈萨克族##83#傣族##84#僳僳族##85#佤族##86#畲族##87#高山族##88#拉祜族##89#水族##90#东乡族##91#纳西族##92#景颇族##93#柯尔克孜族##94#土族##95#达斡尔族##96#仫佬族##97#羌族##98#布朗族##99#撒拉族##100#毛南族##101#仡佬族##102#锡伯族##103#阿昌族##104#普米族##105#塔吉克族##106#怒族##107#乌孜别克族##108#俄罗斯族##110#鄂温克族##111#德昂族##112#保安族##113#裕固族##114#京族##115#塔塔尔族##116#独龙族##117#鄂伦春族##118#赫哲族##119#门巴族##120#珞巴族##121#基诺族";
		return getMap(map);
	}
	
	//职业
	private static List<String> getProfession(){
		String map = "9#国家公务员##10#经理以上中高级管理人员##11#公司职员##12#办公室人员##13#工程技术员##14#医务人员##15#各行业工人,服务员##16#家庭主妇##17#高中/大学生##18#退休##19#个体户##20#其他";
		return getMap(map);
	}
	
	//到商场的时间
	private static List<String> getReachMallTime(){
		String map = "30#10分钟以内##31#半小时以内##32#一小时以内##33#一小时以上";
		return getMap(map);
	}
	
	//学历
	private static List<String> getRecordOfFormalSchooling(){
		String map = "27#中专或中专以下##28#大专##29#大学或大学以上";
		return getMap(map);
	}
	
	//收入
	private static List<String> getRevenue(){
		String map = "21#1000元以下##22#1001-2000元##23#2001-4000元##24#4001-7000元##25#7001-10000元##26#10000元以上";
		return getMap(map);
	}
	
	//交通工具
	private static List<String> getTransport(){
		String map = "34#步行##35#自行车##36#公交##37#出租##38#私家车";
		return getMap(map);
	}
	
	//爱好
	private static List<String> getHobby(){
		String map = "44#购物##45#运动健身##46#旅游##47#音乐##48#摄影##49#上网##50#绘画##51#看书##52#酒吧##53#看电影##54#宠物##55#独处##56#养植";
		return getMap(map);
	}
	
	//最关注的信息
	private static List<String> getAttentionInfo(){
		String map = "57#品牌打折##58#会员优惠##59#新品推广##60#其他";
		return getMap(map);
	}
	
	//接收的信息
	private static List<String> getReceiveInfo(){
		String map = "61#短信##62#电话##63#电子邮件##64#邮寄";
		return getMap(map);
	}
	
	
	private static List<String> getMap(String mapStr){
		// Splitting on ## keeps each id#label pair whole; a string with no ## becomes a single
		// entry. Each call builds a new list, so callers may modify it.
		String[] ss = mapStr.split("##");
		List<String> list = new ArrayList<String>();
		for(int i=0; i<ss.length;i++){
			list.add(ss[i]);
		}
		return list;
	}
	
	
	public static List<String> getInfo(int tag){
		// Starts as an empty list, so an unknown tag returns an empty list rather than null.
		List<String> list = new ArrayList<String>();
		if(tag == AREA){
			list = getArea();
		}else if(tag == FAMILT_NAME){
			list = getFamilyName();
		}else if(tag == PROFESSION){
			list = getProfession();
		}else if(tag == REACH_MALL_TIME){
			list = getReachMallTime();
		}else if(tag == RECOR_OF_FORMAL_SCHOOLING){
			list = getRecordOfFormalSchooling();
		}else if(tag == REVENUE){
			list = getRevenue();
		}else if(tag == TRANSPORT){
			list = getTransport();
		}else if(tag == HOBBY){
			list = getHobby();
		}else if(tag == ATTENTION_INFO){
			list = getAttentionInfo();
		}else if(tag == RECEIVE_INFO){
			list = getReceiveInfo();
		}
		return list;
	}
	
	public static String getInfoById(int tag, String id){
		String str = "";
		// A null or empty id skips the lookup and returns an empty string without logging.
		if(!TextUtils.isEmpty(id)){
			if(tag == AREA){
				str = getInfo(getArea(), id);
			}else if(tag == FAMILT_NAME){
				str = getInfo(getFamilyName(), id);
			}else if(tag == PROFESSION){
				str = getInfo(getProfession(), id);
			}else if(tag == REACH_MALL_TIME){
				str = getInfo(getReachMallTime(), id);
			}else if(tag == RECOR_OF_FORMAL_SCHOOLING){
				str = getInfo(getRecordOfFormalSchooling(), id);
			}else if(tag == REVENUE){
				str = getInfo(getRevenue(), id);
			}else if(tag == TRANSPORT){
				str = getInfo(getTransport(), id);
			}else if(tag == HOBBY){
				str = getInfo(getHobby(), id);
			}else if(tag == ATTENTION_INFO){
				str = getInfo(getAttentionInfo(), id);
			}else if(tag == RECEIVE_INFO){
				str = getInfo(getReceiveInfo(), id);
			}
			Common.println("getInfoById:"+str);
		}
		return str;
	}
	
	private static String getInfo(List<String> list, String id){
		String str = "";
		if(list == null){
			return str;
		}
		for(int i=0;i<list.size();i++){
			// Splitting "28#大专" on # gives ["28", "大专"], so getInfoById(RECOR_OF_FORMAL_SCHOOLING,
			// "28") returns 大专. The first entry with a matching id wins, and an unmatched id
			// returns an empty string.
			String[] s = list.get(i).split("#");
			if(id.equals(s[0])){
				str = s[1];
				break;
			}
		}
		return str;
	}
	
	
	public static boolean isXyhByGroup(Context context){
		// Reads the group id from the application singleton's mallInfo and compares it with a
		// fixed value; mallInfo must be non-null at this point.
		return BrinotraApplication.getInstance().mallInfo.getGroupId()==2;
	}
	
	public static boolean isXyhByAppType(Context context){
		return Common.checkMall(context)==19;
	}
}
