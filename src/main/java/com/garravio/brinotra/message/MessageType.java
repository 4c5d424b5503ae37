package com.garravio.brinotra.message;

/**
 * 消息类型
 */
public class MessageType {

	// 优惠券详情
	public static final int PROMOTION_DETAILS = 4;

	// 活动详情
	public static final int ACTIVITY_DETAILS = 5;

	// 商家团购详情
	public static final int SHOP_GROUPON_DETAILS = 16;

	// 商圈团购详情
	public static final int MALL_GROUPON_DETAILS = 17;

	// 惠买详情
	public static final int SALE_DETAILS = 18;

	// 电影详情
	public static final int MOVIE_DETAILS = 19;

	// 意见反馈
	public static final int FEEDBACK = 20;

	// 通知公告
	public static final int NOTIFICATION_MSG = 21;

	// 我的游戏
	public static final int GAME_PRIZE_LIST = 30;

	// 我的活动
	public static final int ACTIVITY_LIST = 31;

	// 我的优惠券
	public static final int PROMOTION_LIST = 32;

	// 我的团购
	public static final int GROUPON_LIST = 33;

	// 我的惠买
	public static final int SALE_LIST = 34;
	
	//webview
	public static final int WEBVIEW = 999;

}
