package com.braleno.ggsjc;

public final class R {

    public static final class raw {

        public static final int beep = 0x7f060000;
        public static final int config_t = 0x7f060001;
        public static final int upomp_lthj_authsupport = 0x7f060002;
        public static final int upomp_lthj_config_formal = 0x7f060003;
        public static final int upomp_lthj_config_test = 0x7f060004;
        public static final int upomp_lthj_quicksupport = 0x7f060005;
    }
    public static final class menu {

        public static final int main = 0x7f0d0000;
    }
public static final class layout {

        /** 关于 */
        public static final int about_v2 = 0x7f030000;

        /** 惊喜平台 4.0大促销 */
        public static final int activities_big_v4 = 0x7f030001;

        /** 惊喜平台 活动详情 */
        public static final int activities_details_v3 = 0x7f030002;

        /** 活动页面片段 */
        public static final int activities_fragment = 0x7f030003;

        /** 惊喜平台 活动列表 */
        public static final int activities_item = 0x7f030004;

        /** 惊喜平台 活动列表 */
        public static final int activities_list = 0x7f030005;

        /** 惊喜平台 4.0分类列表 */
        public static final int activities_list_v4 = 0x7f030006;

        /** 惊喜平台 4.0 */
        public static final int activities_main_v4 = 0x7f030007;

        /** 惊喜平台 4.0小促销 */
        public static final int activities_small_v4 = 0x7f030008;

        /** 惊喜平台 */
        public static final int activity_main = 0x7f030009;

        /** 支付宝支付 */
        public static final int alipay = 0x7f03000a;
        public static final int alipay_title = 0x7f03000b;

        /** 信息推送 */
        public static final int beacons = 0x7f03000c;

        /** 绑定会员卡*/
        public static final int bind_vip_card = 0x7f03000d;

        /** 条码扫描 */
        public static final int capture = 0x7f03000e;

        /** 影院列表 */
        public static final int cinema_list = 0x7f03000f;

        /** 影院列表 */
        public static final int cinema_list_item = 0x7f030010;

        /** 城市列表 */
        public static final int city_list = 0x7f030011;

        /** 城市列表 item */
        public static final int city_list_item = 0x7f030012;

        /** 带清除功能的EditView */
        public static final int clean_edit = 0x7f030013;

        /** 添加评价 */
        public static final int common_comment = 0x7f030014;

        /** 评论详情,底部发评论,頭部添加 */
        public static final int common_comment_details_v2 = 0x7f030015;

        /** 评论列表 */
        public static final int common_commentlist = 0x7f030016;

        /** 评论列表Item */
        public static final int common_commentlist_item = 0x7f030017;

        /** 评论详情,底部发评论,頭部添加 */
        public static final int common_footer_details_v2 = 0x7f030018;

        /** loading */
        public static final int common_loading = 0x7f030019;

        /** 查看大图界面 */
        public static final int common_lookimg = 0x7f03001a;

        /** 地图泡泡 */
        public static final int common_map_popview = 0x7f03001b;

        /** p附近公用类 店铺列表和停车场列表 */
        public static final int common_nearpublic = 0x7f03001c;

        /** 地图泡泡 */
        public static final int common_parkmap_popview = 0x7f03001d;

        /** 堆叠显示喜欢列表 */
        public static final int common_pop_like = 0x7f03001e;

        /** 堆叠显示店铺列表 */
        public static final int common_shopfloor = 0x7f03001f;

        /** 堆叠显示店铺列表item */
        public static final int common_shopfloor_item = 0x7f030020;

        /** 日期选择器 */
        public static final int date_dialog = 0x7f030021;

        /** 加载对话框。 */
        public static final int dialog = 0x7f030022;

        /** 警告对话框 */
        public static final int dialog_alert = 0x7f030023;

        /** 美食餐饮悬浮列表项内容 */
        public static final int dining_pop_item = 0x7f030024;

        /** 加减框 */
        public static final int dish_plus_minus_box = 0x7f030025;

        /** 分量选择 */
        public static final int dish_size_box = 0x7f030026;

        /** 编辑对话框 */
        public static final int edit_dialog = 0x7f030027;

        /** 反馈 */
        public static final int feedback_v2 = 0x7f030028;

        /** 发广告列表头布局 */
        public static final int first_item = 0x7f030029;

        /** 楼层列表 */
        public static final int floor_list = 0x7f03002a;

        /** 楼层列表item */
        public static final int floor_list_item = 0x7f03002b;

        /** 取号界面 */
        public static final int food_collar_number = 0x7f03002c;

        /** 取号-选择桌子 */
        public static final int food_collar_number_desk = 0x7f03002d;

        /** 取号-选择桌子列表 */
        public static final int food_collar_number_desk_item = 0x7f03002e;

        /** 查看大图界面 */
        public static final int food_img_show = 0x7f03002f;

        /** 智能菜谱列表 */
        public static final int food_intelligent_menu_list = 0x7f030030;

        /** 智能菜谱列表item */
        public static final int food_intelligent_menu_list_item = 0x7f030031;

        /** 智能菜谱列表item */
        public static final int food_intelligent_menu_list_item_item = 0x7f030032;

        /** 美食餐饮列表页 */
        public static final int food_list = 0x7f030033;
        public static final int food_list_bottom = 0x7f030034;

        /** 美食列表项内容 */
        public static final int food_list_item = 0x7f030035;

        /** 选择取号座位 */
        public static final int food_list_seat_item = 0x7f030036;

        /** 美食购买项目填写单 */
        public static final int food_menu_confirm = 0x7f030037;

        /** 美食购物车左侧列表 */
        public static final int food_menu_left_item = 0x7f030038;

        /** 美食购物车右侧列表 */
        public static final int food_menu_right_item = 0x7f030039;

        /** 餐饮菜单 */
        public static final int food_menu_v2 = 0x7f03003a;

        /** 美食订位，预点主界面 */
        public static final int food_scheduled_box = 0x7f03003b;

        /** 美食订位，预点主界面 */
        public static final int food_scheduled_box_item = 0x7f03003c;

        /** 选择订位人数 */
        public static final int food_scheduled_person = 0x7f03003d;

        /** 选择订位人数 */
        public static final int food_scheduled_person_item = 0x7f03003e;

        /** 选择日期时间 */
        public static final int food_scheduled_time = 0x7f03003f;

        /** 选择日期时间 */
        public static final int food_scheduled_time_item = 0x7f030040;

        /** 美食预定界面 */
        public static final int food_scheduled_v2 = 0x7f030041;

        /** 购物车 */
        public static final int food_shopping_cart = 0x7f030042;

        /** 类型菜单右侧子项 */
        public static final int food_type_item = 0x7f030043;

        /** 类型菜单右侧子项的子项 */
        public static final int food_type_layout_item = 0x7f030044;

        /** 第一次登录 */
        public static final int frist_login = 0x7f030045;

        /** 游戏 */
        public static final int game_app_item = 0x7f030046;

        /** 优惠详情 */
        public static final int groupon_details_shopitem_v2 = 0x7f030047;

        /** 优惠详情 */
        public static final int groupon_details_v2 = 0x7f030048;

        /** 优惠详情列表 */
        public static final int groupon_detailslist_item_v2 = 0x7f030049;

        /** 优惠详情列表 */
        public static final int groupon_detailslist_v2 = 0x7f03004a;

        /** 优惠付款 */
        public static final int groupon_pay_v2 = 0x7f03004b;

        /** 团购详情WebView */
        public static final int groupon_webview = 0x7f03004c;

        /** 帮助中心 */
        public static final int help_webview = 0x7f03004d;

        /** home big item */
        public static final int home_big_item = 0x7f03004e;

        /** HomeModuleFragment */
        public static final int home_module = 0x7f03004f;

        /** 首页快捷图标展开对话框 */
        public static final int home_portal_dialog = 0x7f030050;

        /** home small item */
        public static final int home_small_item = 0x7f030051;

        /** mian home tab */
        public static final int home_tab = 0x7f030052;

        /** 底部滚动图片栏 (首页) */
        public static final int home_tab_widget = 0x7f030053;

        /** 底部滚动图片栏(item)(首页) */
        public static final int home_tab_widget_item = 0x7f030054;

        /** 积分对话框 */
        public static final int integral_dialog = 0x7f030055;

        /** item promotions */
        public static final int item_promotions = 0x7f030056;

        /** item recommend */
        public static final int item_recommend = 0x7f030057;

        /** Item Template One  */
        public static final int item_template_one = 0x7f030058;

        /** Item Template One Item Big Widget */
        public static final int item_template_one_item_big_widget = 0x7f030059;

        /** Template One Small Widget */
        public static final int item_template_one_item_small_widget = 0x7f03005a;

        /** Item Template One */
        public static final int item_template_one_widget = 0x7f03005b;

        /** Item Template Two  */
        public static final int item_template_two = 0x7f03005c;

        /** Item Template Two */
        public static final int item_template_two_item_widget = 0x7f03005d;

        /** Item Template Two */
        public static final int item_template_two_widget = 0x7f03005e;

        /** 分隔线 */
        public static final int line = 0x7f03005f;

        /** 列表底部 */
        public static final int listview_footer = 0x7f030060;

        /** 列表 */
        public static final int listview_header = 0x7f030061;

        /** loading text view */
        public static final int load_text_view = 0x7f030062;

        /**加载对话框。 */
        public static final int loading_dialog = 0x7f030063;

        public static final int login_phone_activity = 0x7f030064;

        /** Main */
        public static final int main = 0x7f030065;

        /** 首页  */
        public static final int main_home = 0x7f030066;

        /** 首页 */
        public static final int main_home_fragment = 0x7f030067;

        /** 更多 */
        public static final int main_more = 0x7f030068;

        /** 更多列表项 */
        public static final int main_more_item = 0x7f030069;

        /** 更多 */
        public static final int main_more_v2 = 0x7f03006a;

        /** 推广大使 */
        public static final int main_promtion = 0x7f03006b;

        /** main title */
        public static final int main_title = 0x7f03006c;

        /** 主界面 */
        public static final int main_v2 = 0x7f03006d;

        /** 地址地图 */
        public static final int mall_addressmap = 0x7f03006e;

        /** 绑定会员卡*/
        public static final int mall_bind_vip_v2 = 0x7f03006f;

        /** mall_day_query_item_v2 */
        public static final int mall_day_query_item_v2 = 0x7f030070;

        /** 时时刻刻 */
        public static final int mall_event_webview = 0x7f030071;

        /** 精选推送 */
        public static final int mall_featured_push = 0x7f030072;

        /** 游戏 */
        public static final int mall_game = 0x7f030073;

        /** 游戏ITEM */
        public static final int mall_game_itme = 0x7f030074;

        /** 游戏 奖品详情 */
        public static final int mall_game_prize_details = 0x7f030075;

        /** 游戏 获奖列表 */
        public static final int mall_game_prize_list = 0x7f030076;

        /** 游戏 WebView */
        public static final int mall_game_webview = 0x7f030077;

        /** 商场介绍 */
        public static final int mall_introduction = 0x7f030078;

        /** 领劵中心ITEM*/
        public static final int mall_list_item_v2 = 0x7f030079;

        /** 领劵中心 */
        public static final int mall_list_v2 = 0x7f03007a;

        /** 商场列表地图 */
        public static final int mall_malllist_map = 0x7f03007b;

        /** 通知详情 */
        public static final int mall_notificationdetails = 0x7f03007c;

        /** 通知公告 */
        public static final int mall_notificationlist = 0x7f03007d;

        /** 通知公告item */
        public static final int mall_notificationlist_item =0x7f03007e;

        /** 问答 */
        public static final int mall_qa = 0x7f03007f;

        /** 问答详情 */
        public static final int mall_qa_comment = 0x7f030080;

        /** 问答item */
        public static final int mall_qa_item = 0x7f030081;

        /** 注册会员卡 */
        public static final int mall_registervip_v2 = 0x7f030082;

        /** 积分明细查询 */
        public static final int mall_score_detail_query_v2 = 0x7f030083;

        /** 积分查询 */
        public static final int mall_score_query_v2 = 0x7f030084;

        /** mall_total_list_item_v2 */
        public static final int mall_total_list_item_v2 = 0x7f030085;
        
        /** 会员卡说明 */
        public static final int mall_vip_card_instructions = 0x7f030086;

        /** 会员卡 */
        public static final int mall_vip_card_main = 0x7f030087;

        /** 会员卡二维码*/
        public static final int mall_vip_card_qr = 0x7f030088;

        /** 积分兑换礼品 */
        public static final int mall_vip_gift_exchange_details_v2 = 0x7f030089;

        /** 礼券详情 */
        public static final int mall_vip_gift_ticket_details_v2 = 0x7f03008a;

        /** mall_vip_score_exchange_item_v2 */
        public static final int mall_vip_score_exchange_item_v2 = 0x7f03008b;

        /** 会员卡 */
        public static final int mall_vipcard = 0x7f03008c;

        /** 查看会员福利 */
        public static final int meber_right_detail = 0x7f03008d;

        /** 我的会员卡 */
        public static final int member_card = 0x7f03008e;

        /** 我的会员卡详情 */
        public static final int member_card_detail = 0x7f03008f;

        /** 会员卡礼包列表 */
        public static final int member_card_package_item = 0x7f030090;

        /** 会员卡活动 */
        public static final int member_event_item = 0x7f030091;

        /** 卡片列表 */
        public static final int member_list_card = 0x7f030092;

        /** 活动列表 */
        public static final int member_list_event = 0x7f030093;

        /** 会员列表 */
        public static final int member_list_v2 = 0x7f030094;

        /** 消息推送 */
        public static final int message = 0x7f030095;

        /** 时时刻刻 */
        public static final int message_fragment = 0x7f030096;

        /** 时时刻刻 */
        public static final int message_item = 0x7f030097;

        /** 修改vip卡的信息 */
        public static final int modify_vip_card_info = 0x7f030098;

        /** 修改信息对话框 */
        public static final int modify_vip_card_info_dialog = 0x7f030099;

        /** 修改信息对话框 */
        public static final int modify_vip_card_info_dialog_item = 0x7f03009a;

        /** 修改信息 */
        public static final int modify_vip_card_info_item = 0x7f03009b;

        /** 选择电影 */
        public static final int movie_choice_movie = 0x7f03009c;

        /** 电影详情 */
        public static final int movie_details = 0x7f03009d;

        /** 选座 */
        public static final int movie_list = 0x7f03009e;

        /** 选座列表 */
        public static final int movie_list_big_item = 0x7f03009f;

        /** 选座列表 */
        public static final int movie_list_big_item_v2 = 0x7f0300a0;

        /** 选座列表 */
        public static final int movie_list_item = 0x7f0300a1;

        /** 最新选座列表 */
        public static final int movie_list_item_v3 = 0x7f0300a2;

        /** 选座 */
        public static final int movie_list_v2 = 0x7f0300a3;

        /** 最新选座 */
        public static final int movie_list_v3 = 0x7f0300a4;

        /** 电影我的订单列表 */
        public static final int movie_myorderlist = 0x7f0300a5;

        /** 电影我的订单列表 */
        public static final int movie_myorderlist_item = 0x7f0300a6;

        /** 电影票详情 */
        public static final int movie_myticketdetails = 0x7f0300a7;

        /** 电影下单 */
        public static final int movie_order_details = 0x7f0300a8;

        /** 购物车 */
        public static final int movie_shopping_cart = 0x7f0300a9;

        /** 电影预告片 */
        public static final int movie_subprime = 0x7f0300aa;

        /** 电影预告片item */
        public static final int movie_subprime_item = 0x7f0300ab;

        /** 更多类型电影列表。 */
        public static final int movie_text = 0x7f0300ac;

        /** 电影 VIP支付。 */
        public static final int movie_vip_payment = 0x7f0300ad;

        /** 电影 VIP支付不足。 */
        public static final int movie_vip_payment_inadequate = 0x7f0300ae;

        /** 电影 VIP支付WebView */
        public static final int movie_vip_payment_webview = 0x7f0300af;

        /** 充值 */
        public static final int movie_vip_recharge = 0x7f0300b0;

        /** 更多电影列表WebView */
        public static final int movie_webview = 0x7f0300b1;

        /** 我的用户 item */
        public static final int my_customers_item = 0x7f0300b2;

        /** 我的用户列表 */
        public static final int my_customers_list = 0x7f0300b3;

        /** 我的用户 */
        public static final int my_customers_main = 0x7f0300b4;

        /** my follow item*/
        public static final int my_follow_item = 0x7f0300b5;

        /** 我的关注列表 */
        public static final int my_follow_list = 0x7f0300b6;

        /** 美食预点单详情 */
        public static final int my_food_scheduled_details = 0x7f0300b7;

        /** 美食订点单List */
        public static final int my_food_scheduled_list = 0x7f0300b8;

        /** 美食订点单Item */
        public static final int my_food_scheduled_list_item = 0x7f0300b9;
        
        /** 团购组合 */
        public static final int my_group_combination = 0x7f0300ba;

        /** 团购组合item */
        public static final int my_group_combination_item = 0x7f0300bb;

        /**退款界面*/
        public static final int my_group_refund_reason = 0x7f0300bc;

        /**退款理由界面*/
        public static final int my_group_refund_reason_item = 0x7f0300bd;

        /** my group details*/
        public static final int my_groupon_details = 0x7f0300be;

        /** my group details item*/
        public static final int my_groupon_details_item = 0x7f0300bf;

        /** my group tickets activity */
        public static final int my_groupon_tickets = 0x7f0300c0;

        /** 我的团券ITEM */
        public static final int my_groupon_tickets_item = 0x7f0300c1;
        
        /** 团购优券列表 */
        public static final int my_groupon_tickets_list = 0x7f0300c2;
        
        /** 团购优券列表Item */
        public static final int my_groupon_tickets_list_item = 0x7f0300c3;
        
        /** my groupon tickets fragment*/
        public static final int my_groupon_tickets_main = 0x7f0300c4;
        
        /** 我的菜单 */
        public static final int my_menu_activity_v2 = 0x7f0300c5;

        /** 我的菜单*/
        public static final int my_menu_item_v2 = 0x7f0300c6;

        /** 我的优惠券 */
        public static final int my_mycoupons_item_v2 = 0x7f0300c7;

        /** 我的优惠券 */
        public static final int my_mycoupons_v2 = 0x7f0300c8;

        /** 我的牌号Item */
        public static final int my_paihao_item_v2 = 0x7f0300c9;

        /** 停车记录item */
        public static final int my_parking_list_tiem_v2 = 0x7f0300ca;

        /** 停车场停车记录 */
        public static final int my_parking_list_v2 = 0x7f0300cb;

        /** 新优惠*/
        public static final int my_preferential_details_v3 = 0x7f0300cc;

        /** 未使用 */
        public static final int my_preferential_unused_v3 = 0x7f0300cd;

        /** 已使用 */
        public static final int my_preferential_used_v3 = 0x7f0300ce;

        /** 新优惠 */
        public static final int my_preferential_v3 = 0x7f0300cf;

        /** 售卖详情 */
        public static final int my_sale_details = 0x7f0300d0;

        /** 售卖详情item */
        public static final int my_sale_details_item = 0x7f0300d1;

        /** 我的售券 */
        public static final int my_sale_item = 0x7f0300d2;

        /** 售券列表 */
        public static final int my_sale_list = 0x7f0300d3;

        /** 售券主界面 */
        public static final int my_sale_main = 0x7f0300d4;

        /** 团购售券页面 */
        public static final int my_sale_tickets = 0x7f0300d5;

        /** 团购售券页面 Item */
        public static final int my_sale_tickets_item = 0x7f0300d6;

        /** 团购售券页面 主页*/
        public static final int my_sale_tickets_main = 0x7f0300d7;

        /** 签到WEBVIEW */
        public static final int my_sign_webview = 0x7f0300d8;

        /** my_tab_widget */
        public static final int my_tab_widget = 0x7f0300d9;

        /** 我的3.0 */
        public static final int my_v3 = 0x7f0300da;

        /** 我的会员卡片段 */
        public static final int my_vipcard_fragment_v2 = 0x7f0300db;

        /** 我的会员卡*/
        public static final int my_vipcard_v2 = 0x7f0300dc;

        /** new_title */
        public static final int new_title = 0x7f0300dd;

        /** item */
        public static final int notification_item = 0x7f0300de;

        /** novice_navigation */
        public static final int novice_navigation = 0x7f0300df;

        /** 数字选择控件 */
        public static final int number_picker_with_selector_wheel = 0x7f0300e0;

        /** 打开外部网页 */
        public static final int open_url_web_view = 0x7f0300e1;

        public static final int paper_select_dialog = 0x7f0300e2;

        /** 停车场详情 */
        public static final int park_detailsv2 = 0x7f0300e3;
        public static final int park_indoormap = 0x7f0300e4;
        public static final int park_list_map = 0x7f0300e5;

        /** 停车场列表 */
        public static final int park_listv2 = 0x7f0300e6;
        
        /** park_listv2_nearpark_item */
        public static final int park_listv2_nearpark_item = 0x7f0300e7;

        /** 停车场地图导航 */
        public static final int park_nav = 0x7f0300e8;
        
        /** 停车场 */
        public static final int park_park_v2 = 0x7f0300e9;
        
        /** 停车场选择 */
        public static final int park_pick_v2 = 0x7f0300ea;
        
        /** 车牌取车 */
        public static final int park_plategetcar = 0x7f0300eb;
        
        /** 车牌取车图 */
        public static final int park_plategetcarmap = 0x7f0300ec;
        
        /** 停车场室内地图导航 */
        public static final int park_savemyindoorlocation = 0x7f0300ed;
        
        /** 支付列表 */
        public static final int pay_list = 0x7f0300ee;
        
        /** 支付列表item */
        public static final int pay_list_item = 0x7f0300ef;
        
        /** 加减控件 */
        public static final int plus_minus_box = 0x7f0300f0;
        
        /** popup_list_view */
        public static final int pop_item = 0x7f0300f1;
        
        /** 加载对话框。 */
        public static final int progress_view = 0x7f0300f2;

        /** 促销 4.0大图 */
        public static final int promotion_big_v4 = 0x7f0300f3;
        
        /** 促销详情 */
        public static final int promotion_detailsv2 = 0x7f0300f4;

        /** 促销筛选列表 */
        public static final int promotion_filter = 0x7f0300f5;

        /** 促销筛选列表项 */
        public static final int promotion_filter_item = 0x7f0300f6;

        /** 淘惠 */
        public static final int promotion_fragment = 0x7f0300f7;

        /** 促销列表页 */
        public static final int promotion_list = 0x7f0300f8;

        /** 促销列表项内容 */
        public static final int promotion_list_item_v2 = 0x7f0300f9;

        /** 促销 4.0列表 */
        public static final int promotion_list_v4 = 0x7f0300fa;

        /** 淘惠 4.0 */
        public static final int promotion_main_v4 = 0x7f0300fb;

        /** 无数据页面 */
        public static final int promotion_no_data = 0x7f0300fc;

        /** 促销 4.0 */
        public static final int promotion_small_v4 = 0x7f0300fd;

        /** 推荐位上下滚动条 */
        public static final int promotions_widget = 0x7f0300fe;

        /** 推荐位上下滚动条内容 */
        public static final int promotions_widget_item = 0x7f0300ff;

        /** 下拉刷新头 */
        public static final int public_pull_to_refresh_header = 0x7f030100;

        /** 下拉刷新 */
        public static final int pull_to_refresh = 0x7f030101;

        /** push web view */
        public static final int push_web_view = 0x7f030102;

        /** 二维码界面 */
        public static final int qr_code = 0x7f030103;

        /** 推荐位 */
        public static final int recommend_widget = 0x7f030104;

        /** 推荐位内容 */
        public static final int recommend_widget_item = 0x7f030105;

        /** 售券详情 */
        public static final int sale_details = 0x7f030106;

        /** 售券详情Item */
        public static final int sale_details_item = 0x7f030107;

        /** 售券列表 */
        public static final int sale_list = 0x7f030108;

        /** 售卡列表Item */
        public static final int sale_list_item = 0x7f030109;

        /** 购票付款 */
        public static final int sale_pay = 0x7f03010a;

        /** 售券WebView */
        public static final int sale_webview = 0x7f03010b;

        /**  search */
        public static final int search = 0x7f03010c;

        /** 搜索优惠 */
        public static final int search_promotion = 0x7f03010d;

        /** 搜索标题 */
        public static final int search_title = 0x7f03010e;

        /** 分享 */
        public static final int shareapp_v2 = 0x7f03010f;

        /** 注册会员信息*/
        public static final int shdyc_register_vip_info = 0x7f030110;

        /** 商店列表底部 */
        public static final int shop_list_bottom = 0x7f030111;

        /** 商店列表 */
        public static final int shop_list_v2 = 0x7f030112;

        /** 商铺注册会员卡 */
        public static final int shop_registervipcard = 0x7f030113;

        /**商铺详情折扣*/
        public static final int shop_shopdetails_discountitem_v2 = 0x7f030114;

        /** 商铺详情照片 */
        public static final int shop_shopdetails_photo_v2 = 0x7f030115;

        /**商铺详情照片item*/
        public static final int shop_shopdetails_photoitem_v3 = 0x7f030116;

        /** 商铺详情购票 */
        public static final int shop_shopdetails_ticketitem_v2 = 0x7f030117;

        /** 商铺详情 */
        public static final int shop_shopdetails_v2 = 0x7f030118;

        /** 商铺列表ITEM */
        public static final int shop_shoplist_item = 0x7f030119;

        /** 商铺列表地图 */
        public static final int shop_shoplistmap = 0x7f03011a;

        /** 会员卡*/
        public static final int shop_vipcard = 0x7f03011b;

        /** 商店类别二级Item */
        public static final int shopcategory_item = 0x7f03011c;

        /** 签到对话框。 */
        public static final int sign_checkin_dialog = 0x7f03011d;

        /** 滑动合并菜单栏 */
        public static final int slide_view_merge = 0x7f03011e;

        /** alert */
        public static final int sns_alert = 0x7f03011f;

        /** 欢迎页 */
        public static final int splash = 0x7f030120;
        public static final int splash_activity = 0x7f030121;
        public static final int tab_header = 0x7f030122;

        /** tab indicator */
        public static final int tab_indicator = 0x7f030123;

        /** tab widget */
        public static final int tab_widget = 0x7f030124;

        /** tab widget item */
        public static final int tab_widget_item = 0x7f030125;

        /** 测试代码类 */
        public static final int test_activity = 0x7f030126;

        /** umeng_socialize_actionbar */
        public static final int umeng_socialize_actionbar = 0x7f030127;

        /** umeng_socialize_at_item */
        public static final int umeng_socialize_at_item = 0x7f030128;

        /** umeng_socialize_at_overlay */
        public static final int umeng_socialize_at_overlay = 0x7f030129;

        /** umeng_socialize_at_view */
        public static final int umeng_socialize_at_view = 0x7f03012a;

        /** umeng_socialize_base_alert_dialog */
        public static final int umeng_socialize_base_alert_dialog = 0x7f03012b;

        /** umeng_socialize_base_alert_dialog_button  */
        public static final int umeng_socialize_base_alert_dialog_button = 0x7f03012c;

        /** umeng_socialize_bind_select_dialog */
        public static final int umeng_socialize_bind_select_dialog = 0x7f03012d;

        /** umeng_socialize_comment_content */
        public static final int umeng_socialize_comment_content = 0x7f03012e;

        /** umeng_socialize_comment_detail_nomap */
        public static final int umeng_socialize_comment_detail_nomap = 0x7f03012f;

        /** umeng_socialize_comment_item */
        public static final int umeng_socialize_comment_item = 0x7f030130;

        /** umeng_socialize_comment_more */
        public static final int umeng_socialize_comment_more = 0x7f030131;

        /** umeng_socialize_comment_view */
        public static final int umeng_socialize_comment_view = 0x7f030132;

        /** umeng_socialize_composer_header */
        public static final int umeng_socialize_composer_header = 0x7f030133;

        /** umeng_socialize_failed_load_page  */
        public static final int umeng_socialize_failed_load_page = 0x7f030134;

        /** umeng_socialize_full_alert_dialog  */
        public static final int umeng_socialize_full_alert_dialog = 0x7f030135;

        /** umeng_socialize_full_alert_dialog_item   */
        public static final int umeng_socialize_full_alert_dialog_item = 0x7f030136;

        /** umeng_socialize_full_curtain */
        public static final int umeng_socialize_full_curtain = 0x7f030137;

        /** umeng_socialize_oauth_dialog    */
        public static final int umeng_socialize_oauth_dialog = 0x7f030138;

        /** umeng_socialize_post_comment  */
        public static final int umeng_socialize_post_comment = 0x7f030139;

        /** umeng_socialize_post_comment_platform  */
        public static final int umeng_socialize_post_comment_platform = 0x7f03013a;

        /** umeng_socialize_post_share   */
        public static final int umeng_socialize_post_share = 0x7f03013b;

        /** umeng_socialize_pull_to_refresh_header */
        public static final int umeng_socialize_pull_to_refresh_header = 0x7f03013c;

        /** umeng_socialize_shareboard_item   */
        public static final int umeng_socialize_shareboard_item = 0x7f03013d;

        /** umeng_socialize_simple_spinner_item */
        public static final int umeng_socialize_simple_spinner_item = 0x7f03013e;

        /** umeng_socialize_titile_bar */
        public static final int umeng_socialize_titile_bar = 0x7f03013f;

        /** umeng_socialize_titile_bar_comment */
        public static final int umeng_socialize_titile_bar_comment = 0x7f030140;
        public static final int umeng_socialize_ucenter = 0x7f030141;
        public static final int umeng_socialize_ucenter_platform_item = 0x7f030142;

        /** 应用升级 */
        public static final int update_app = 0x7f030143;

        /** upomp_lthj_about */
        public static final int upomp_lthj_about = 0x7f030144;

        /** upomp_lthj_bankcard_item */
        public static final int upomp_lthj_bankcard_item = 0x7f030145;

        /** upomp_lthj_bankcard_itemexpad */
        public static final int upomp_lthj_bankcard_itemexpad = 0x7f030146;

        /** upomp_lthj_bankcard_list */
        public static final int upomp_lthj_bankcard_list = 0x7f030147;

        /** upomp_lthj_bindcard_home */
        public static final int upomp_lthj_bindcard_home = 0x7f030148;

        /** upomp_lthj_bindcard_next */
        public static final int upomp_lthj_bindcard_next = 0x7f030149;

        /** upomp_lthj_cardinfo_tip  */
        public static final int upomp_lthj_cardinfo_tip = 0x7f03014a;

        /** upomp_lthj_changemobile  */
        public static final int upomp_lthj_changemobile = 0x7f03014b;

        /** upomp_lthj_changepassword */
        public static final int upomp_lthj_changepassword = 0x7f03014c;

        /** upomp_lthj_commonpay */
        public static final int upomp_lthj_commonpay = 0x7f03014d;

        /** upomp_lthj_custominput  */
        public static final int upomp_lthj_custominput = 0x7f03014e;

        /** upomp_lthj_findpwd_home */
        public static final int upomp_lthj_findpwd_home = 0x7f03014f;

        /** upomp_lthj_findpwd_next*/
        public static final int upomp_lthj_findpwd_next = 0x7f030150;

        /** upomp_lthj_homeaccount */
        public static final int upomp_lthj_homeaccount = 0x7f030151;

        /** upomp_lthj_homecardpay  */
        public static final int upomp_lthj_homecardpay = 0x7f030152;

        /** upomp_lthj_hometradeinfo */
        public static final int upomp_lthj_hometradeinfo = 0x7f030153;

        /** upomp_lthj_index  */
        public static final int upomp_lthj_index = 0x7f030154;

        /** upomp_lthj_keyboard  */
        public static final int upomp_lthj_keyboard = 0x7f030155;

        /** upomp_lthj_keyboard_letter  */
        public static final int upomp_lthj_keyboard_letter = 0x7f030156;

        /** upomp_lthj_keyboard_num  */
        public static final int upomp_lthj_keyboard_num = 0x7f030157;

        /** upomp_lthj_keyboard_sign  */
        public static final int upomp_lthj_keyboard_sign = 0x7f030158;

        /** upomp_lthj_lineframe */
        public static final int upomp_lthj_lineframe = 0x7f030159;

        /** upomp_lthj_myinfo  */
        public static final int upomp_lthj_myinfo = 0x7f03015a;

        /** upomp_lthj_onebtn_progress  */
        public static final int upomp_lthj_onebtn_progress = 0x7f03015b;

        /** upomp_lthj_quick_bind_result */
        public static final int upomp_lthj_quick_bind_result = 0x7f03015c;

        /** upomp_lthj_quick_bindcard  */
        public static final int upomp_lthj_quick_bindcard = 0x7f03015d;

        /** upomp_lthj_quick_reg_confirm */
        public static final int upomp_lthj_quick_reg_confirm = 0x7f03015e;

        /** upomp_lthj_quick_reg_result  */
        public static final int upomp_lthj_quick_reg_result = 0x7f03015f;

        /** upomp_lthj_quick_register  */
        public static final int upomp_lthj_quick_register = 0x7f030160;

        /** upomp_lthj_quickpay_hascard */
        public static final int upomp_lthj_quickpay_hascard = 0x7f030161;

        /** upomp_lthj_quickpay_nocard */
        public static final int upomp_lthj_quickpay_nocard = 0x7f030162;

        /** upomp_lthj_quickpay_userinfo */
        public static final int upomp_lthj_quickpay_userinfo = 0x7f030163;

        /** upomp_lthj_savecardpay */
        public static final int upomp_lthj_savecardpay = 0x7f030164;

        /** upomp_lthj_splash */
        public static final int upomp_lthj_splash = 0x7f030165;

        /** upomp_lthj_supportcard */
        public static final int upomp_lthj_supportcard = 0x7f030166;

        /** upomp_lthj_supportcard_bankitem */
        public static final int upomp_lthj_supportcard_bankitem = 0x7f030167;

        /** upomp_lthj_traderesult  */
        public static final int upomp_lthj_traderesult = 0x7f030168;

        /** upomp_lthj_twobtn_progress */
        public static final int upomp_lthj_twobtn_progress = 0x7f030169;

        /** upomp_lthj_user_protocol */
        public static final int upomp_lthj_user_protocol = 0x7f03016a;

        /** upomp_lthj_userprotocal_item  */
        public static final int upomp_lthj_userprotocal_item = 0x7f03016b;

        /** upomp_lthj_validatcodeview  */
        public static final int upomp_lthj_validatcodeview = 0x7f03016c;

        /** user_account */
        public static final int user_account = 0x7f03016d;

        /** 忘记密码 */
        public static final int user_find_pwd = 0x7f03016e;

        /** user_find_pwd_phone */
        public static final int user_find_pwd_phone = 0x7f03016f;

        /** LoginActivity */
        public static final int user_login = 0x7f030170;

        /** 我的优惠劵详情 */
        public static final int user_mycouponsdetails_v2 = 0x7f030171;

        /** 我的停车导航*/
        public static final int user_myparkingnav = 0x7f030172;

        /** user_myvipcards_mall_item */
        public static final int user_myvipcards_mall_item = 0x7f030173;

        /** user_myvipcards_shop_item */
        public static final int user_myvipcards_shop_item = 0x7f030174;

        /** user_name_modify */

        public static final int user_name_modify = 0x7f030175;

        /** user_nick_name_modify */
        public static final int user_nick_name_modify = 0x7f030176;

        /** user_pass_modify */
        public static final int user_pass_modify= 0x7f030177;

        /** user_phone_bind  */
        public static final int user_phone_bind= 0x7f030178;

        /** user_phone_modify  */
        public static final int user_phone_modify= 0x7f030179;

        /** user_register */
        public static final int user_register= 0x7f03017a;

        /** keybord number */
        public static final int user_register_key= 0x7f03017b;

        /** 用户注册服务条款 */
        public static final int user_register_pact= 0x7f03017c;

        /** user_register phone */
        public static final int user_register_phone= 0x7f03017d;

        /** register_alertdialog_title */
        public static final int user_register_title= 0x7f03017e;

        /** user_sex_modify */
        public static final int user_sex_modify= 0x7f03017f;

        /** user_shdyc_fin_pwd */
        public static final int user_shdyc_fin_pwd = 0x7f030180;

        /** 警告对话框  */
        public static final int warn = 0x7f030181;

        /** listview foutter */
        public static final int xlistview_footer = 0x7f030182;

        /** 列表 */
        public static final int xlistview_header = 0x7f030183;

        /** 讯飞语音 */
        public static final int xunfei = 0x7f030184;

        /** 注册会员信息*/
        public static final int xyh_register_vip_info = 0x7f030185;
    }
}
