package com.garravio.brinotra.widget.home;

/**
 * 跳转到枚举类
 */
public enum StartItemEnum {
    /**
     * Navigation targets chosen by the getEnum methods in PromotionsWidget and RecommendWidget.
     * Those methods produce only some of these constants.
     */
    SHOP,                   //商户
    ACTIVITY,               //活动
    ACTIVITY_DETAILS,       //活动详情
    PROMOTION,              //促销
    PROMOTION_DETAILS,      //促销详情
    FOOD,                   //美食
    VIP,                    //会员
    MAP,                    //地图
    PARK,                   //停车
    MOVIE,                  //电影
    GROUPON,                //团购
    GROUPON_DETAILS,        //团购详情
    SALE,                   //特卖
    SALE_DETAILS,           //特卖详情
    HMOE,                   //首页
    MESSAGE,                //咨询
    USER,                   //用户
    MORE,                   //更多
    WLGC_ACTIVITY,            //微游广场活动
    URL                     //URL
}
