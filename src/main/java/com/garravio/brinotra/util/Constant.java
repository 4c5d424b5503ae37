/*
 * Collects the app's fixed configuration as compile-time constants: base addresses, request URLs
 * built by appending a relative path to one of those bases, build switches, integer codes, file
 * and folder names, and string keys in a nested class. Most URLs join brinotraWebRootURL with a
 * path. The card-service and partner-mall groups use their own bases, and a few page addresses are
 * written out whole. Every field is static final and set from a constant expression, so javac
 * copies each value into every class that reads it, and editing a value here means recompiling
 * those readers. Nothing is computed at run time and no field can change after class loading.
 */
package com.garravio.brinotra.util;

/**
 * Holds only static members and is read as Constant.NAME. No constructor is declared, so Java
 * supplies a public no-argument one, but an instance carries no state of its own.
 */
public class Constant {

	/**
	 * Main API base, and the prefix of almost every endpoint below. It ends with a slash and the
	 * suffixes start without one, so plain string concatenation gives exactly one separator. For
	 * example, the base plus "user/Login" yields the base followed directly by user/Login. If the
	 * trailing slash were dropped, every derived URL would fuse the host and the first path
	 * segment. As a constant expression, its value is inlined into each derived constant at
	 * compile time.
	 */
	public final static String brinotraWebRootURL = "https://api.shopcenter.example/";
	/**
	 * Separate base for upload requests. Unlike the API base it uses plain http. It also ends with
	 * a slash, so a relative path can be appended directly without adding a separator.
	 */
	public final static String brinotraUploadRootURL = "http://upload.shopcenter.example/";

	/**
	 * This and the next three are complete page addresses, not built from any base. Changing
	 * brinotraWebRootURL therefore leaves them untouched, and each must be edited on its own.
	 */
	public static final String BING = "http://10.5.2.35:8888/bindOnline.html";
	/**
	 * Already carries a query string. Further parameters must be appended with "&", not "?", or
	 * the URL will contain two query separators.
	 */
	public static final String INTERNET = "http://www.shopcenterapp.example?isAppClient=1";
	public static final String CANCEL = "http://10.5.2.35:8888/appOffLine.html";
	public static final String USER_IF_LINE = "http://10.5.2.35:8888/ifOnline.html";

	/**
	 * The four switches below are compile-time boolean constants. A block guarded by "if
	 * (Constant.DEBUG)" is dropped by javac while the value is false. Because the value is
	 * inlined, flipping it only takes effect in classes that are recompiled afterwards.
	 */
	public static final boolean DEBUG = false;
	/**
	 * Same inlining rule as DEBUG. It is false here, so any code guarded on it is compiled out of
	 * readers built against this value.
	 */
	public static final boolean RELEASE_TEST = false;
	/**
	 * Same inlining rule as the other switches. Its value is baked into each reader when that
	 * reader is compiled.
	 */
	public static final boolean TEST = false;
	/**
	 * Same inlining rule. With false, any logging guarded on this flag produces no output in
	 * classes compiled against it.
	 */
	public static final boolean LOG = false;
	// 登陆page
	public final static String AUTH = "http://10.5.2.35:8888/code.html";

	// 登陆method
	public final static String LOGIN_METHOD = brinotraWebRootURL + "user/Login";

	// 不加密的登陆method
	public final static String NO_MD5_LOGIN_METHOD = brinotraWebRootURL + "v2/user/Login";
	// 获取APP过期时间
	public final static String GETAPPEXPIREDATE = brinotraWebRootURL + "user/GetUserAuthorizationTimeFromCache";

	// 注册method
	public final static String REGISTER_METHOD_UNCHECK = brinotraWebRootURL + "user/Register_Uncheck";

	// 获取用户信息method
	public final static String USER_INF_METHOD = brinotraWebRootURL + "user/GetUserLoginInfoByToken";

	// 获取用户信息method
	public final static String USER_INFO_CACHE = brinotraWebRootURL + "User/GetUserInfoFromCache";
	/**
	 * A user-lookup endpoint distinct from USER_INF_METHOD and USER_INFO_CACHE above. All three
	 * share the user path segment but select different actions, so they are not interchangeable.
	 */
	public final static String USER_INFO_ALL = brinotraWebRootURL + "user/GetUserByID";

	// 用户页菜单
	public final static String PAGE_PAGE_MENU = brinotraWebRootURL + "v2/user/GetMyPageMenu";

	// 登录标识
	public final static String BRINOTRA_LOGIN = "com.brinotra.login";

	// SNS登陆
	public final static String SNS_LOGIN = brinotraWebRootURL + "user/SNSLogin";
	// SNS绑定
	public final static String SNS_BIND = brinotraWebRootURL + "user/BindSNS";
	// SNS解绑
	public final static String SNS_UN_BIND = brinotraWebRootURL + "user/UnBindSNS";
	// SNS注册
	public final static String SNS_REGISTER = brinotraWebRootURL + "user/SNSRegister";
	// SNS检查
	public final static String SNS_CHECK = brinotraWebRootURL + "user/CheckSNS";

	/**
	 * 注册
	 */
	public final static String REGISTER = brinotraWebRootURL + "V2/User/Register";

	/**
	 * 验证验证码
	 */
	public final static String CHECK_KEY = brinotraWebRootURL + "V2/User/CheckCode";

	/**
	 * 找回密码
	 */
	public final static String FINDPWD_KEY = brinotraWebRootURL + "user/FindPwd";

	/**
	 * 获取验证码
	 */
	public final static String REGISTER_KEY = brinotraWebRootURL + "user/SendCheckCode";

	/**
	 * 判断手机号是否存在
	 */
	public final static String CHECK_PHONE = brinotraWebRootURL + "V2/User/CheckMobileExist";

	/**
	 * 获取用户配置
	 */
	public final static String CHECK_MOBILE = brinotraWebRootURL + "V2/User/GetConfig";
	/**
	 * 检查更新
	 */
	public final static String UPDATE_APP = brinotraWebRootURL + "app/GetAPKVers";

	/**
	 * 启动应用
	 */
	public final static String START_APP = brinotraWebRootURL + "Mall/StartApp";

	/**
	 * 获取附近商场
	 */
	public final static String GET_MALL_INFO = brinotraWebRootURL + "mall/GetMallByLocation";
	/**
	 * 获取活动
	 */
	public final static String GET_MALLPROMOTIONLIST = brinotraWebRootURL + "Promotion/GetActivityList";
	/**
	 * 获得指定的商场的卡信息
	 */
	public final static String GET_MALLVIPCARD = brinotraWebRootURL + "MallCard/MyMallCard_V2";
	/**
	 * 获得我所有的卡信息
	 */
	public final static String MY_VIPCARDS = brinotraWebRootURL + "UsersCard/MyCards";

	/**
	 * 获得我所有的卡信息
	 */
	public final static String MY_VIPCARDS_V2 = brinotraWebRootURL + "UsersCard/MyCards_V2";
	/**
	 * 获取商户会员卡
	 */
	public final static String SHOP_REGISTER_VIPCARD = brinotraWebRootURL + "UsersCard/GetShopCard_V2";
	/**
	 * 查看某个商户的卡券信息
	 */
	public final static String SHOP_VIPCARD_DETAILS = brinotraWebRootURL + "UsersCard/ShopCardDetails_V2";
	/**
	 * 我的卡券列表
	 */
	public final static String MY_COUPONS = brinotraWebRootURL + "promotion/GetMyPromotions_V2";
	/**
	 * 卡券详情
	 */
	public final static String MY_COUPONS_DETAILS = brinotraWebRootURL + "Promotion/TicketDetails_V2";
	/**
	 * 使用卡券
	 */
	public final static String JOINPROMOTIONV2 = brinotraWebRootURL + "Promotion/JoinPromotion_V2";
	/**
	 * 使用卡券
	 */
	public final static String JOINPROMOTION = brinotraWebRootURL + "promotion/joinpromotion";

	/**
	 * 活动提示
	 */
	public final static String PROMOTION_SUGGEST = brinotraWebRootURL + "Promotion/Suggest";

	/**
	 * 首页滚动图片
	 */
	public final static String SCROLL_PICS = brinotraWebRootURL + "mall/GetMallScrollPics";

	/**
	 * The field name ends in a lowercase s and must be referenced exactly as written. Its path is
	 * user/CheckToken under the main base.
	 */
	public final static String CHECK_TOKEN_MODIFYs = brinotraWebRootURL + "user/CheckToken";
	/**
	 * 用户中心-修改真实姓名
	 */
	public final static String NAME_MODIFY = brinotraWebRootURL + "user/UpdateName";

	/**
	 * 用户中心-获取用户云豆
	 */
	public final static String QUERY_DYC_POINT = brinotraWebRootURL + "v2/MallCard/QueryPoint";
	
	
	/**
	 * 用户中心-修改性别
	 */
	public final static String GENDER_MODIFY = brinotraWebRootURL + "user/UpdateGender";

	/**
	 * 用户中心-修改用户昵称
	 */
	public final static String NICK_NAME_MODIFY = brinotraWebRootURL + "user/UpdateNickName";

	/**
	 * 用户中心-修改手机
	 */
	public final static String UPDATE_PHONE_KEY = brinotraWebRootURL + "user/SendCodeForUpdate";

	/**
	 * 用户中心-修改手机第二个接口
	 */
	public final static String PHONE_MODIFY = brinotraWebRootURL + "V2/User/UpdateMobile";
	/**
	 * 用户中心-修改密码
	 */
	public final static String PWD_MODIFY = brinotraWebRootURL + "user/UpdatePassword";
	/**
	 * 用户中心-修改头像
	 */
	public final static String UPDATE_AVATAR = brinotraWebRootURL + "user/UpdateAvatar";

	/**
	 * 我的收藏地址
	 */
	public final static String MY_FAV = brinotraWebRootURL + "favorite/getlist";

	/**
	 * 收藏的品牌商铺列表
	 */
	public final static String MY_FAVSHOPLIST = brinotraWebRootURL + "Shop/GetFavBrandShopList";

	/**
	 * 删除我的收藏地址
	 */
	public final static String MY_FAV_DEL = brinotraWebRootURL + "favorite/delete";

	/**
	 * 添加商铺收藏
	 */
	public final static String FAV_SHOP = brinotraWebRootURL + "favorite/addshop";

	/**
	 * 添加商场收藏
	 */
	public final static String FAV_MALL = brinotraWebRootURL + "favorite/addmall";

	/**
	 * Removal counterpart of FAV_MALL, which adds a mall favorite, rather than of MY_FAV_DEL. The
	 * add and delete calls for malls use different action names under the same favorite segment.
	 */
	public final static String DEL_FAV_MALL = brinotraWebRootURL + "favorite/DeleteMallFavorited";

	/**
	 * 获取基本商家详情
	 */
	public final static String GET_SHOPBASEINFO_V2 = brinotraWebRootURL + "shop/BasicInfo";
	/**
	 * 获取商家信息的折扣，卡券，活动
	 */
	public final static String GET_SHOPCARDANDPROMOTIONS_V2 = brinotraWebRootURL + "shop/CardAndPromotions";

	/**
	 * 获取商家的新品
	 */
	public final static String GET_SHOPNEWPRODUCTS_V2 = brinotraWebRootURL + "shop/NewProducts";

	/**
	 * 获取商家座位信息
	 */
	public final static String GET_SHOPSEATSINFO_V2 = brinotraWebRootURL + "shop/SeatsInfo";
	/**
	 * 商家点赞
	 */
	public final static String SHOPLIKE = brinotraWebRootURL + "shop/addlikecount";

	/**
	 * 商家提示
	 */
	public final static String SHOPSUGGEST = brinotraWebRootURL + "shop/GetShopSuggest";

	/**
	 * 获取商家评论信息
	 */
	public final static String GET_COMMENTINFO_V2 = brinotraWebRootURL + "Shop/CommentInfo";

	/**
	 * 评论列表
	 */
	public final static String GET_COMMENTLIST_V2 = brinotraWebRootURL + "Comment/GetList_V2";

	/**
	 * 商铺详情页
	 */
	public final static String GET_SHOPDETAILS = brinotraWebRootURL + "shop/Details";

	/**
	 * 商家提交评论
	 */
	public final static String POST_COMMENT_V2 = brinotraWebRootURL + "Comment/AddShopComment_V2";

	/**
	 * Sibling of POST_COMMENT_V2: same Comment path segment and same V2 suffix, but it targets the
	 * movie-comment action instead of the shop-comment one.
	 */
	public final static String POST_MOVIE_COMMENT_V2 = brinotraWebRootURL + "Comment/AddMovieComment_V2";

	/**
	 * 搜索和列表页
	 */
	public final static String SEARCH_SHOPLIST = brinotraWebRootURL + "shop/GetList_V2";

	/**
	 * 合作商场搜索
	 */
	public final static String SEARCH_MALLLIST_WFJ = brinotraWebRootURL + "mall/GetWFJMallList";

	/**
	 * 根据我的收藏对商铺进行搜索
	 */
	public final static String SEARCH_SHOPLIST_FAV = brinotraWebRootURL + "shop/GetFavoriteShopList";

	/**
	 * 电影列表
	 */

	public final static String GET_MOVIE_LIST = brinotraWebRootURL + "Movie/GetMovieListOnScreen";

	/**
	 * 电影列表次日上映
	 */

	public final static String MOVIE_SUBPRIME = brinotraWebRootURL + "Movie/GetMovieListOnScreenInDay";

	/**
	 * 电影详情
	 */

	public final static String GET_MOVIE_DETAILS = brinotraWebRootURL + "Movie/GetMovieDetailsByID";

	/**
	 * 电影详情
	 */

	public final static String GET_MOVIE_DETAILSV2 = brinotraWebRootURL + "Movie/GetMovieDetailsByID_V2";

	/**
	 * 电影点赞
	 */

	public final static String ADD_LIKE_COUNT = brinotraWebRootURL + "Movie/AddLikeCount";

	/**
	 * 影院列表
	 */

	public final static String GET_CINEMA_LIST = brinotraWebRootURL + "Movie/GetCinemaList";

	/**
	 * 影院排期表
	 */

	public final static String GET_CINEMA_MOVIE_LIST = brinotraWebRootURL + "Movie/CinemaMovieList";

	/**
	 * 座位已选未选信息
	 */

	public final static String GET_CHOICE_LIST = brinotraWebRootURL + "Movie/GetPlaySeatStatus";

	/**
	 * 座位变化信息
	 */

	public final static String GET_SEAT_CHANGED_LIST = brinotraWebRootURL + "Movie/GetPlayChangedSeats";

	/**
	 * 用户锁定座位
	 */

	public final static String LOCK_SEAT = brinotraWebRootURL + "Movie/BuyAndLockSeat";

	/**
	 * 电影订单详情
	 */

	public final static String GET_ORDER_INFO = brinotraWebRootURL + "Movie/GetOrderDetails";

	/**
	 * 电影支付宝支付
	 */

	public final static String MOVIE_ALI_PAY = brinotraWebRootURL + "Movie/AlipayPayOrder";

	/**
	 * 电影银联支付
	 */

	public final static String MOVIE_UNION_PAY = brinotraWebRootURL + "Movie/UnionPayPayOrder";

	/**
	 * 电影积分支付
	 */

	public final static String MOVIE_POINT_PAY = brinotraWebRootURL + "Movie/PointPayOrder";

	/**
	 * 我的电影订单
	 */

	public final static String MOVIE_GETMYORDER = brinotraWebRootURL + "movie/GetMyOrder";

	/**
	 * 电影票支付结果
	 */

	public final static String GET_MYTICKET_DETAILS = brinotraWebRootURL + "movie/GetPayResult";

	/**
	 * 获取电影票信息
	 */

	public final static String GET_TICKET_INFO = brinotraWebRootURL + "movie/GetTicketInfo";

	/**
	 * 银联支付后更新订单状态
	 */

	public final static String MOVIE_UPDATE_ORDERSTATUS = brinotraWebRootURL + "movie/UnionPayUpdateStatus";

	/**
	 * 商场点赞
	 */

	public final static String MALLLIKE = brinotraWebRootURL + "mall/addlikecount";

	/**
	 * 用户消息列表
	 */
	public final static String MESSAGE_LIST = brinotraWebRootURL + "v2/UserNotice/GetList";
	/**
	 * 标记消息已读
	 */
	public final static String RED_MESSAGE = brinotraWebRootURL + "v2/UserNotice/ReadUserNoticeByNoticeID";

	/**
	 * 商场 商场列表
	 */
	public final static String GET_MALL_LISTT_V2 = brinotraWebRootURL + "mall/GetList_V2";

	/**
	 * 根据商场ID获取商场名称
	 */
	public final static String GET_MALL_NMAE_BY_MID = brinotraWebRootURL + "mall/GetMallNameByID";

	/**
	 * 获取商场ID和名称
	 */
	public final static String GET_MID_BY_BID = brinotraWebRootURL + "mall/GetMallIDAndName";

	/**
	 * 商场楼层列表
	 */
	public final static String GET_MALLFLOORLIST = brinotraWebRootURL + "mall/Getfloorlist";

	/**
	 * 进入商场餐厅，显示商家列表
	 */
	public final static String GET_FOOD_LIST = brinotraWebRootURL + "V2/Food/GetFoodShopList";

	/**
	 * 显示菜单列表
	 */
	public final static String GET_FOOD_MENU_LIST = brinotraWebRootURL + "V2/Food/GetMenuList";

	/**
	 * 显示菜单分类列表
	 */
	public final static String GET_FOOD_MENU_CATEGORY_LIST = brinotraWebRootURL + "V2/Food/GetMenuCategoryList";

	/**
	 * 获取座位排队信息
	 */
	public final static String GET_SIT_LIST = brinotraWebRootURL + "V2/Food/SitInfoList";

	/**
	 * 获取餐厅的我的点菜
	 */
	public final static String GET_MY_MENU_LIST = brinotraWebRootURL + "V2/Food/GetMyMenuList";

	/**
	 * 点菜
	 */
	public final static String POST_FOOD_MENU = brinotraWebRootURL + "V2/Food/PostUserMenu";

	/**
	 * 取号
	 */
	public final static String SUBMIT_COLLAR_NUMBER = brinotraWebRootURL + "V2/Food/LineUp";

	/**
	 * 我的排队列表
	 */
	public final static String GET_MY_QUEUE_LIST = brinotraWebRootURL + "V2/Food/GetLineUpList";

	/**
	 * 我的点菜详情
	 */
	public final static String GET_MY_MENU_DETAILS = brinotraWebRootURL + "V2/Food/GetMyMenuDetails";

	/**
	 * 清空点菜
	 */
	public final static String DELETE_USER_MENU = brinotraWebRootURL + "V2/Food/DeleteUserMenu";

	/**
	 * 可预订时间
	 */
	public final static String GET_SCHEDULED_TIME = brinotraWebRootURL + "V2/Food/GetBookTime";

	/**
	 * 餐饮分类
	 */
	public final static String GET_DINNING_CATEGORY = brinotraWebRootURL + "mall/GetDinningCategory_V2";

	/**
	 * 地图使用统计
	 */
	public final static String MALL_MAP_COUNT = brinotraWebRootURL + "Mall/UseMapModel";

	/**
	 * 预订
	 */
	public final static String BOOK_RESTAURANT = brinotraWebRootURL + "Book/BookRestaurant";

	/**
	 * 预订营业时间
	 */
	public final static String GET_TIME = brinotraWebRootURL + "Book/GetRestaurantBusinessHours";

	/**
	 * 订位提示
	 */
	public final static String SUGGEST = brinotraWebRootURL + "book/GetRestaurantSuggest";

	/**
	 * 预订中的餐厅列表
	 */
	public final static String GET_RESTAURANT_LIST = brinotraWebRootURL + "Book/GetRestaurantList";

	/**
	 * 我的订位
	 */
	public final static String GET_MY_ORDER = brinotraWebRootURL + "book/GetMyOrder";

	/**
	 * 获取订位的详情
	 */
	public final static String DETAILS = brinotraWebRootURL + "Book/Details";

	/**
	 * 取消订位
	 */
	public final static String CENCEL_ORDER = brinotraWebRootURL + "book/CencelOrder";

	/**
	 * 限时优惠
	 */
	public final static String GET_PROMOTIONS = brinotraWebRootURL + "mall/GetTimeLimitPromotions";
	/**
	 * 城市商场列表
	 */
	public final static String GET_MALLBYCITY = brinotraWebRootURL + "mall/GetCityList";
	/**
	 * 积分签到
	 */
	public final static String GET_MALLPOINTCHECKIN = brinotraWebRootURL + "Point/CheckIn";

	/**
	 * 处理POS二维码积分
	 */
	public final static String QR_CODE = brinotraWebRootURL + "Point/DealPosQRCode";

	/**
	 * 商场签到
	 */
	public final static String REGISRATION = brinotraWebRootURL + "mall/Checkin";

	/**
	 * 取消电影票
	 */
	public final static String CENCEL_MOVIE_ORDER = brinotraWebRootURL + "Movie/CencelOrder";

	/**
	 * 获取卡详情
	 */
	public final static String CARD_INFO = brinotraWebRootURL + "Movie/GetCardDetail";

	/**
	 * 充值电影卡
	 */
	public final static String RECHARGE_CARD = brinotraWebRootURL + "Movie/RechargeCard";

	/**
	 * 云豆充值影投卡
	 */
	public final static String VIP_CARD_CILEMA = brinotraWebRootURL + "movie/CinemaCardPayOrder";

	/**
	 * 上传日志
	 */
	public final static String ERROR_LOG = brinotraWebRootURL + "app/LogSystemError";

	/**
	 * 获取会员卡二维码
	 */
	public final static String VIP_CARD_QR = brinotraWebRootURL + "MallCard/GetMallCardQrCode";

	/**
	 * 解绑商场会员卡
	 */
	public final static String UN_BIND_MALL_CARD = brinotraWebRootURL + "MallCard/UnbindMallCard";

	/**
	 * 获取商场信息
	 */
	public final static String GET_MALLINFO = brinotraWebRootURL + "Mall/GetMall";

	/**
	 * 获取商场信息
	 */
	public final static String GET_MALLINFO_V2 = brinotraWebRootURL + "Mall/GetMall_V2";

	/**
	 * Refresh under the main API base with a v2 prefix. REFRESH_VIP_CARD further down points at
	 * the separate card-service base instead, so the two refresh constants reach different hosts.
	 */
	public final static String REFRESH_VIP_CARD_V2 = brinotraWebRootURL + "v2/mallcard/Refresh";

	/**
	 * Lowercase v suffix in the field name, which differs from MALL_REGISTER_VIPCARD. That
	 * constant is built on USER_CARD_URL, while this one is on the main API base.
	 */
	public final static String MALL_REGISTER_VIPCARD_v2 = brinotraWebRootURL + "v2/mallcard/register";
	
	
	/**
	 * This and the next three share the v2/mallcard prefix under the main base, and each selects a
	 * different action for the same card program.
	 */
	public final static String XYH_REGISTER = brinotraWebRootURL + "v2/mallcard/YGXYAppRegister";
	/**
	 * Binding action in the same v2/mallcard group as XYH_REGISTER, separate from BIND_VIP_CARD,
	 * which lives on the card-service base.
	 */
	public final static String XYH_BIND_VIP_CARD = brinotraWebRootURL + "v2/mallcard/YGXYBindCard";
	/**
	 * Update action in the v2/mallcard group. It pairs with XYH_GET_VIPCARD_INFO, which reads the
	 * card data back.
	 */
	public final static String XYH_MODIFY_VIPCARD_INFO = brinotraWebRootURL + "v2/mallcard/YGXYUpdateCardInfo";
	/**
	 * Read action in the v2/mallcard group. It returns the card information that
	 * XYH_MODIFY_VIPCARD_INFO changes.
	 */
	public final static String XYH_GET_VIPCARD_INFO = brinotraWebRootURL + "v2/mallcard/YGXYGetAllCardInfo";
	/**
	 * Although it carries the same field-name prefix, this one uses the Mall path segment rather
	 * than v2/mallcard.
	 */
	public final static String XYH_HOTRECOMMEND = brinotraWebRootURL + "Mall/GetMallHotRecommend";

	/**
	 * Second API base, used by the four card constants that follow. It must stay declared before
	 * them: Java rejects a field initializer that refers by simple name to a static field declared
	 * later in the class. Like the main base, it ends with a slash, so the short action names are
	 * appended directly.
	 */
	public final static String USER_CARD_URL = "https://vip.api.shopcenter.example/";

	// 绑卡
	public final static String BIND_VIP_CARD = USER_CARD_URL + "Bind";

	// 注册
	public final static String MALL_REGISTER_VIPCARD = USER_CARD_URL + "Register";

	// 刷新
	public final static String REFRESH_VIP_CARD = USER_CARD_URL + "Refresh";

	// 查询云豆
	public final static String GET_MYMALLPOINT = USER_CARD_URL + "QueryPoint";

	/**
	 * 合作商场注册获取验证码
	 */
	public final static String WFJ_AUTH = brinotraWebRootURL + "v2/user/Wfj_MobileAuth";

	// 合作商场会员服务地址
	public final static String WFJRootURL = "https://partnervip.api.shopcenter.example/";

	// 合作商场注册
	public final static String WFJ_MALL_REGISTER_VIPCARD = WFJRootURL + "Register";
	// 合作商场绑定
	public final static String WFJ_VIPCARD_BIND = WFJRootURL + "Bind";
	// 合作商场刷新
	public final static String WFJ_VIPCARD_REFRESH = WFJRootURL + "Refresh";
	// 合作商场总积分详情
	public final static String WFJ_POINT_QueryPointDetail = WFJRootURL + "QueryPointDetail";
	// 触发关注优惠券事件接口
	public final static String WFJ_ECOUPON_EVENT = brinotraWebRootURL + "mall/WfjEcouponEvent";
	// 根据年事件访问的积分统计
	public final static String WFJ_POINT_QueryYearPoint = WFJRootURL + "QueryYearPoint";
	// 根据日事件访问的积分统计
	public final static String WFJ_POINT_QueryDayPoint = WFJRootURL + "QueryDayPoint";
	// 绑定用户
	public final static String WFJ_BIND = brinotraWebRootURL + "v2/user/BindAccount";

	/**
	 * 用户获取自己的排队信息
	 */
	public final static String GET_TICKET = brinotraWebRootURL + "ticket/GetTicketByMobile";

	/**
	 * 获取排队座位信息
	 */
	public final static String GET_SITINFO = brinotraWebRootURL + "ticket/GetSitInfoForQueue";

	/**
	 * 我的排队列表
	 */
	public final static String MY_QUEUE = brinotraWebRootURL + "Ticket/GetList";

	/**
	 * 取消排队
	 */
	public final static String MY_QUEUE_DELETE = brinotraWebRootURL + "Ticket/Cancel";

	/**
	 * 重新取号
	 */
	public final static String MY_QUEUE_GetAgain = brinotraWebRootURL + "Ticket/GetTicketAgain";

	/**
	 * 排队距离检查
	 */
	public final static String LOCATION = brinotraWebRootURL + "Ticket/CheckDistance";

	/**
	 * 团购券列表
	 */
	public final static String COUPON_LIST = brinotraWebRootURL + "V2/Gift/CouponList";

	/**
	 * 团购券详情
	 */
	public final static String COUPON_DETAILS = brinotraWebRootURL + "V2/Gift/CouponDetails";
	/**
	 * 兑换
	 */
	public final static String DO_EXCHANGE = brinotraWebRootURL + "V2/Gift/DoExchange";
	/**
	 * 商场礼券列表
	 */
	public final static String GET_MALL_GIFT_LIST = brinotraWebRootURL + "V2/Gift/GetMallGiftList";
	/**
	 * 商场礼券详情
	 */
	public final static String GET_MALL_GIFT_DETAILS = brinotraWebRootURL + "V2/Gift/Details";

	// 标记活动消息已读
	public final static String READ_USER_NOTICE = brinotraWebRootURL + "v2/MallEvent/ReadUserNotice";

	/**
	 * 上传目录
	 */
	public final static String UPLOAD_FOLDER = "mc";

	/**
	 * 评论图片文件名
	 */
	public final static String COMMENT_IMG_NAME = "weibo.jpg";

	/**
	 * 评论图片目录
	 */
	public final static String COMMENT_IMG_URL = "/Brinotra/img";

	/**
	 * 获取商场的城市信息列表
	 */
	public final static String GET_CITYLIST_V2 = brinotraWebRootURL + "mall/GetCityList_V2";

	/**
	 * 商场列表
	 */
	public final static String GET_MALL_LIST = brinotraWebRootURL + "mall/GetList";

	/**
	 * 获取商场更多信息
	 */
	public final static String GET_MORE = brinotraWebRootURL + "Mall/GetMoreInfo";

	/**
	 * 获取拼团详情
	 */
	public final static String GET_GROUPON_COMBINATION = brinotraWebRootURL + "Groupon/GroupCouponDetails";

	/**
	 * 团购支付宝支付
	 */
	public final static String GROUPON_ALI_PAY = brinotraWebRootURL + "Groupon/AliPay";

	/**
	 * 更新团购订单支付状态
	 */
	public final static String GROUPON_REFRESH_STATUS = brinotraWebRootURL + "Groupon/DealPayingOrder";

	/**
	 * 团购银联支付
	 */
	public final static String GROUPON_UNION_PAY = brinotraWebRootURL + "Groupon/UnionPay";

	/**
	 * 支付方式列表
	 */
	public final static String PAY_LIST = brinotraWebRootURL + "pay/GetPayType";

	/**
	 * 添加推送配置
	 */
	public final static String Push_AddConfig = brinotraWebRootURL + "Push/AddPushConfig";
	/**
	 * 有车位的停车场列表
	 */
	public final static String Park_HaveParkNumList = brinotraWebRootURL + "Park/GetHaveCardParkNumList";
	/**
	 * 停车详情
	 */
	public final static String PARKLOG_INFO = brinotraWebRootURL + "ParkLog/Get";

	/**
	 * 停车场详情
	 */

	public final static String GET_PARKDETAILS = brinotraWebRootURL + "Park/Details_V2";
	/**
	 * 停车场列表
	 */
	public final static String GET_PARKLIST = brinotraWebRootURL + "Park/GetList_V2";
	/**
	 * 查找我的车位
	 */
	public final static String PARKLOG_PLATEGETCAR = brinotraWebRootURL + "Park/GetMyCardLoc";
	/**
	 * 添加停车记录
	 */
	public final static String PARKLOG_ADD = brinotraWebRootURL + "ParkLog/Add";

	/**
	 * 删除停车记录
	 */
	public final static String PARKLOG_DELETE = brinotraWebRootURL + "ParkLog/Delete";

	/**
	 * 离开停车场
	 */
	public final static String PARKLOG_LEAVE = brinotraWebRootURL + "ParkLog/LeavePark";

	/**
	 * 我的停车列表
	 */
	public final static String PARKLOG_MYPARKLIST = brinotraWebRootURL + "ParkLog/GetList_V2";
	/**
	 * 我的停车详情
	 */
	public final static String PARKLOG_MYPARKLOGDETAILS = brinotraWebRootURL + "ParkLog/Details_V2";

	/**
	 * 分享APP
	 */
	public final static String GET_SHAREAPPDOCS = brinotraWebRootURL + "Mall/GetShareAppDocs";
	/**
	 * 商场分类
	 */
	public final static String GET_CATEGORY = brinotraWebRootURL + "mall/GetCategory";
	/**
	 * 菜单分类列表
	 */
	public final static String GET_CATEGORY_LIST = brinotraWebRootURL + "menu/GetCategoryList";
	/**
	 * 推送信息
	 */
	public final static String GET_APP_PUSH_INFO = brinotraWebRootURL + "app/send";

	/**
	 * 商场游戏列表
	 */
	public final static String GAME_LIST = brinotraWebRootURL + "mall/GameList";

	/**
	 * 商场游戏奖品列表
	 */
	public final static String PRIZE_LIST = brinotraWebRootURL + "mall/GameAwardsList";
	
	/**
	 * 商场游戏奖品详情
	 */
	public final static String PRIZE_DETAILS = brinotraWebRootURL + "mall/GameAwardsDetails";



	/**
	 * 商场提问列表
	 */
	public final static String GET_MALL_QA = brinotraWebRootURL + "Mall/MallCommentList";

	/**
	 * 商场提问
	 */
	public final static String POST_MALL_QA = brinotraWebRootURL + "Mall/AddComment";

	/**
	 * 商场停车信息
	 */
	public final static String GET_MALLPARKINFO = brinotraWebRootURL + "Mall/GetMallParkInfo";

	/**
	 * 商场介绍
	 */
	public final static String GET_MALL_INTRODUCTION = brinotraWebRootURL + "Mall/GetMallDesc";

	/**
	 * 获取积分活动二维码
	 */
	public final static String GET_INTEGRATION_ACTIVITIES = brinotraWebRootURL + "PointEvent/QR";

	/**
	 * 商场配置
	 */
	public final static String MALL_CONFIG = brinotraWebRootURL + "Mall/MallConfig";
	/**
	 * 商场支持的导航
	 */
	public final static String GETMALLSUPPORTNAV = brinotraWebRootURL + "Mall/SupportNav";

	/**
	 * This and the next two are compile-time int constants, so they can serve as case labels in a
	 * switch. Their values are distinct: 203, 202, 201. If two labels in the same switch held
	 * equal values, for example both 202, compilation would fail on a duplicate case label.
	 */
	public final static int CREAT_NOTIFICATIION = 203;
	/**
	 * Value 202, one below CREAT_NOTIFICATIION and one above INSTALL_APK. Keep the three distinct
	 * if any of them is renumbered.
	 */
	public final static int UPDATE_PROGRESS = 202;
	/**
	 * Value 201, the lowest of the three adjacent codes. Like the others, it is inlined into
	 * readers at compile time.
	 */
	public final static int INSTALL_APK = 201;


	/**
	 * Value 204, continuing past the 201 to 203 group without overlapping it, so it can share a
	 * switch with those codes.
	 */
	public final static int IS_CONN = 204;


	/**
	 * Lowercase name with value 100, well apart from the 201 to 204 codes. It can sit in the same
	 * switch as them without a clash.
	 */
	public static final int oauth_sucess = 100;


	/**
	 * 获取签名的method
	 */
	public final static String GETAPITOKEN = brinotraWebRootURL + "APIToken/GetAPIAuthorization";
	// 智能点菜
	public final static String GET_INTELLIGENT_LIST = brinotraWebRootURL + "V2/Food/SmartMenu";

	// 提交智能点菜
	public final static String GET_INTELLIGENT_ADD_MENU = brinotraWebRootURL + "V2/Food/SmartAddMenu";

	// 打印
	public final static String PRINT_MENU = brinotraWebRootURL + "V2/Food/PrintMenu";

	// 智能点菜修改
	public final static String GET_INTELLIGENT_CHANGE_MENU = brinotraWebRootURL + "V2/Food/SmartChangeMenu";

	// 菜单列表
	public final static String MENU_GET_LIST = brinotraWebRootURL + "menu/GetList";

	// 获取已点菜单
	public final static String GET_USER_MENU = brinotraWebRootURL + "menu/GetMyMenu";

	// 提交用户菜单
	public final static String POST_USER_MENU = brinotraWebRootURL + "menu/PostUserMenu";

	/**
	 * 查看拼团列表
	 */
	public final static String GET_GROUPONDETAILSLIST_V2 = brinotraWebRootURL + "groupon/List";
	/**
	 * 查看拼团详情
	 */
	public final static String GET_GROUPONDETAILS_V2 = brinotraWebRootURL + "groupon/Details";
	/**
	 * 菜品列表
	 */
	public final static String GET_MENU_LIST = brinotraWebRootURL + "menu/GetMenuList";

	/**
	 * 已点菜单详情
	 */
	public final static String GET_USER_MENU_BY_ID = brinotraWebRootURL + "menu/GetMenuMyID";

	/**
	 * 收藏列表
	 */
	public final static String GET_FAVORITE_LIST = brinotraWebRootURL + "Favorite/GetList";

	/**
	 * 删除收藏
	 */
	public final static String DELETE_FAVORITE = brinotraWebRootURL + "Favorite/Delete";

	/**
	 * 通知详情
	 */
	public final static String GET_NOTIFICATIONDETAILS = brinotraWebRootURL + "Notification/GetDetails";

	/**
	 * 查看推送的消息信息
	 */
	public final static String GET_NOTIFICATIONLIST = brinotraWebRootURL + "Notification/GetList";

	/**
	 * 团购券:获取所有的数据
	 */
	public final static String GET_GROUPON_TICKETS_LIST = brinotraWebRootURL + "Groupon/CouponList";

	/**
	 * 获取消息、收藏和签到数量
	 */
	public final static String GET_V3_COUNT = brinotraWebRootURL + "v2/user/GetNoticeFavoriteAndCheckinCount";

	/**
	 * 团购订单详情
	 */
	public final static String GET_GROUPON_MY_ORDER = brinotraWebRootURL + "groupon/OrderDetails";

	/**
	 * 我的订单列表
	 */
	public final static String GET_CUSTOMERS_LIST = brinotraWebRootURL + "Groupon/OrderList";
	/**
	 * 团购券:获取我的团购卷
	 */
	public final static String GET_GROUPON_MY_COUPON = brinotraWebRootURL + "groupon/GetMyCoupon";

	/**
	 * 团购券:取消订单
	 */
	public final static String PAY_CANCELORDER_V2 = brinotraWebRootURL + "groupon/Cancel";
	
	/**
	 * 商场团购和商品
	 */
	public final static String GROUPON_AND_PRODUCT = brinotraWebRootURL + "Mall/MallGrouponAndProduct";

	/**
	 * 团购支付
	 */
	public final static String PAY_GROUPONORDER_V2 = brinotraWebRootURL + "groupon/pay";

	/**
	 * 团购确认支付
	 */
	public final static String PAY_CONFIRMPAY_V2 = brinotraWebRootURL + "groupon/ConfirmPay";

	/**
	 * 团购退款
	 */
	public final static String GET_REFUND_REASON = brinotraWebRootURL + "Groupon/Refund";

	/**
	 * 团购申请退款
	 */
	public final static String GET_REFUND_REASON_DETAILS = brinotraWebRootURL + "Groupon/GotoRefund";

	/**
	 * 注册会员
	 */
	public final static String SHDYC_JOYCITY = brinotraWebRootURL + "v2/user/Register_ShJoycity";

	/**
	 * 检测手机号是否已绑定会员（找回密码）
	 */
	public final static String SHDYC_CHECK_MIBILE = brinotraWebRootURL + "v2/user/CheckFindPwdMobile_ShJoycity";

	/**
	 * 找回密码
	 */
	public final static String SHDYC_FIND_PWD = brinotraWebRootURL + "v2/user/FindPwd_ShJoycity";

	/**
	 * 签到
	 */
	public final static String SHDYC_CHECK_IN = brinotraWebRootURL + "v2/user/ShJoycityCheckin";

	/**
	 * 判断用户是否绑定会员
	 */
	public final static String JOYCITY_MEMBER = brinotraWebRootURL + "v2/MallCard/JoycityMember";

	/**
	 * 用户权益列表
	 */
	public final static String GET_USER_RIGHT_LIST = brinotraWebRootURL + "UserRight/GetList";

	/**
	 * 用户权益详情
	 */
	public final static String GET_USER_RIGHT_DETAIL = brinotraWebRootURL + "UserRight/GetDetails";

	/**
	 * 商品详情
	 */
	public final static String GET_SALE_DETAILS = brinotraWebRootURL + "Product/Details";

	/**
	 * 切换规格，返回价格和库存
	 */
	public final static String GET_SALE_DETAILS_SPEC = brinotraWebRootURL + "Product/UpdateSpec";

	/**
	 * 立即购买并锁定库存
	 */
	public final static String GET_SALE_DETAILS_LOCK = brinotraWebRootURL + "Product/BuyAndLock";
	/**
	 * 支付完成客户端刷新订单支付状态
	 */
	public final static String SALE_REFRESH_ORDER_STATUS = brinotraWebRootURL + "Product/DealPayingOrder";

	/**
	 * 确认支付信息
	 */
	public final static String GET_PAY_INFO = brinotraWebRootURL + "Product/ConfirmPay";

	/**
	 * 商品支付
	 */
	public final static String SALE_PAY = brinotraWebRootURL + "Product/Pay";

	/**
	 * 取消订单
	 */
	public final static String SALE_CANCEL_ORDER = brinotraWebRootURL + "Product/CancelOrder";

	/**
	 * 获取订单详情
	 */
	public final static String SALE_ORDER_DETAILS = brinotraWebRootURL + "Product/OrderDetails";

	/**
	 * 获取订单列表
	 */
	public final static String SALE_GET_MY_ORDER = brinotraWebRootURL + "Product/OrderList";

	/**
	 * 商场专属券列表
	 */
	public final static String GET_SALE_TICKETS_LIST = brinotraWebRootURL + "Product/CouponList";

	/**
	 * 商场专属券详情
	 */
	public final static String GET_SALE_TICKETS_DETAILS = brinotraWebRootURL + "Product/CouponDetails";

	/**
	 * 商品列表
	 */
	public final static String GET_SALE_LIST = brinotraWebRootURL + "Product/List";

	/**
	 * 商品退款
	 */
	public final static String GET_SALE_REFUND_REASON = brinotraWebRootURL + "Product/Refund";

	/**
	 * 商品申请退款
	 */
	public final static String GET_SALE_REFUND_REASON_DETAILS = brinotraWebRootURL + "Product/GotoRefund";

	/************************************ 包厢模块 **********************************************/
	/**
	 * 获取包厢列表
	 */
	public final static String BOX_ROOM_ITEM = brinotraWebRootURL + "Services/GetBookRoomItem";

	/**
	 * 获取预订用户信息
	 */
	public final static String USER_INFO_FOR_BOOK = brinotraWebRootURL + "Services/GetUserInfoForBook";

	/************************************************* Exchange *************************************************************************/

	/** 我兑换的虚拟礼品列表 **/
	public final static String GET_MYGIFTEXCHANGELIST = brinotraWebRootURL + "Gift/MyExchangeList";

	/**
	 * 礼品兑换
	 */
	public final static String GIFTEXCHANGE = brinotraWebRootURL + "Gift/ExchangeGift";

	/**
	 * 礼品兑换列表
	 */
	public final static String GET_GIFTEXCHANGELIST = brinotraWebRootURL + "Gift/GetList";

	/**
	 * 我的虚拟礼品兑换详情
	 */
	public final static String GET_MYGIFTEXCHANGEDETAILS = brinotraWebRootURL + "Gift/ExchangeDetials";

	/************************************************* ECARD START *************************************************************************/
	/**
	 * 电子卡列表
	 */
	public final static String GET_ECARD_LIST = brinotraWebRootURL + "ECard/GetList";

	/**
	 * 电子卡详情
	 */
	public final static String GET_ECARD_DETAIL = brinotraWebRootURL + "ECard/GetDetails";

	/**
	 * 申请电子卡
	 */
	public final static String APPLY_ECARD = brinotraWebRootURL + "ECard/ApplyECard";

	/************************************************* ECARD END *************************************************************************/

	/**
	 * 活动礼券详情
	 */
	public final static String ACTIVITY_GIFT_DETAILS = brinotraWebRootURL + "ActivityGiftCoupon/GetDetails";

	/**
	 * 活动礼券列表
	 */
	public final static String ACTIVITY_GIFT_LIST = brinotraWebRootURL + "ActivityGiftCoupon/GetList";

	/**
	 * 活动小结
	 */
	public final static String ACTIVITY_SUMMARY = brinotraWebRootURL + "ActivitySummary/List";
	
	// 应用反馈
	public final static String ADD_APPFEEDBACK = brinotraWebRootURL + "Mall/AddAppFeedBack";
	/**
	 * 增加应用装机量
	 */
	public final static String ADD_SOURCE = brinotraWebRootURL + "app/AddDownCount";

	/**
	 * Promotion list restricted to favorite shops. It pairs with GET_DISCOUNTLIST, and both use
	 * the Promotion path segment.
	 */
	public final static String GET_DISCOUNTLIST_MYFAV = brinotraWebRootURL + "Promotion/GetFavoriteShopPromotionList";

	/**
	 * General promotion list in the V2 form. DISCOUNT_DETAILS below reads a single entry from the
	 * same segment.
	 */
	public final static String GET_DISCOUNTLIST = brinotraWebRootURL + "Promotion/GetPromotionList_V2";

	/**
	 * Detail action matching GET_DISCOUNTLIST. It also carries the V2 suffix, so list and detail
	 * calls stay on the same action version.
	 */
	public final static String DISCOUNT_DETAILS = brinotraWebRootURL + "Promotion/Details_V2";

	/**
	 * Evaluates to the same string as GET_MALLBYCITY, since both join the main base with
	 * mall/GetCityList. Being compile-time constants, the two are the same interned String, so ==
	 * between them is true. Editing one does not change the other.
	 */
	public final static String GET_CITYLIST = brinotraWebRootURL + "mall/GetCityList";
	
	/**
	 * City list for the partner-mall group. It sits beside SEARCH_MALLLIST_WFJ in the mall segment
	 * rather than on the partner base WFJRootURL.
	 */
	public final static String GET_CITYLIST_WFJ = brinotraWebRootURL + "mall/GetWFJCityList";
	/**
	 * Cancel action in the V2/Food booking group. This is a different path from CENCEL_ORDER,
	 * which uses the Book segment.
	 */
	public final static String CANCEL_SCHEDULED_V2 = brinotraWebRootURL + "V2/Food/CancelBook";
	/**
	 * Detail action in the V2/Food booking group. It pairs with CANCEL_SCHEDULED_V2 and
	 * SCHEDULED_LIST_V2.
	 */
	public final static String CANCEL_SCHEDULED_DETAILS = brinotraWebRootURL + "V2/Food/BookDetails";

	/**
	 * Booking list in the V2/Food group, alongside GET_SCHEDULED_TIME, which supplies the bookable
	 * times.
	 */
	public final static String SCHEDULED_LIST_V2 = brinotraWebRootURL + "V2/Food/GetBookList";
	
	/**
	 * The booking action itself in the V2/Food group. It is distinct from BOOK_RESTAURANT, which
	 * uses the Book segment.
	 */
	public final static String SCHEDULED_v2 = brinotraWebRootURL + "V2/Food/Book";
	
	/**
	 * 重置密码
	 */
	public final static String CHECK_MOBILE_CODE = brinotraWebRootURL + "v2/user/ResetPassword";
	
	// APP 分享获取
	public final static String GET_APPSHARE_V2 = brinotraWebRootURL + "App/GetShare";
	
	// APP 转发获取
	public final static String GET_FORWARD_V2 = brinotraWebRootURL + "App/Forward";

	/**
	 * Shares the v2/MallEvent prefix with READ_USER_NOTICE and GET_SHOP_ACTIVITY. The action name
	 * adds a location qualifier to the shop-activity lookup.
	 */
	public final static String GET_ACTIVITY_BY_INNER_LOC = brinotraWebRootURL + "v2/MallEvent/GetShopActivityByInnerLoc";

	/**
	 * Member activity list under the Promotion segment, not under v2/MallEvent like its two
	 * neighbours.
	 */
	public final static String GET_MEMBER_ACTIVITY_LIST = brinotraWebRootURL + "Promotion/GetMallMemberActivityList";

	/**
	 * Shop activity lookup without the location qualifier used by GET_ACTIVITY_BY_INNER_LOC. Both
	 * are under v2/MallEvent.
	 */
	public final static String GET_SHOP_ACTIVITY = brinotraWebRootURL + "v2/MallEvent/GetShopActivity";

	/**
	 * Groups three string keys under one static nested class, referenced as
	 * Constant.ShowMsgActivity.NAME. Being static, it needs no Constant instance. All three values
	 * share one prefix, so they stay apart from keys defined elsewhere with other prefixes.
	 */
	public static class ShowMsgActivity {
		/**
		 * Key for thumbnail data. Writer and reader must use this same constant, or a lookup by
		 * key finds nothing.
		 */
		public static final String BAThumbData = "showmsg_thumb_data";
		/**
		 * Key for the message text. Its value differs from the title key only after the shared
		 * prefix, so the two never overwrite each other.
		 */
		public static final String SMessage = "showmsg_message";
		/**
		 * Key for the title, distinct from SMessage and BAThumbData. Any three entries stored
		 * under these keys can coexist.
		 */
		public static final String STitle = "showmsg_title";
	}
}
