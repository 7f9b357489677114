/*
 * Defines opaque string identifiers for membership purchase and tip entry points, grouped by
 * screen, and the class holds nothing but these fields. Every field is public static final String,
 * so each value is inlined into calling classes at compile time. A change here takes effect only
 * after those classes are rebuilt. Strings that arrive at run time are not the same objects as
 * these literals, so compare them with equals rather than ==.
 */
package org.velreren.context.constants.pay;

/**
 * 会员所用fc常量
 */
public class FcConstants {
    //会员页和浮层
    public static final String PAY_FC_VIP = "9ee873db0647fb8d";
    /**
     * Values follow no pattern tied to their names, so each must be copied exactly as issued and
     * cannot be derived from the field name.
     */
    public static final String PAY_FC_VIPVIDEOLIST = "841958ba0017dfc5";
    public static final String PAY_FC_VIPCARD = "a38a0fc3dcfde5dd";
    //会员特色栏目
    public static final String PAY_FC_DANMAKU = "b05b3d6c4753d780";
    public static final String PAY_FC_FOCUS_MOVE = "8f41df7f62b113ef";
    public static final String PAY_FC_SPE = "9a808e88fbfce5ad";
    public static final String PAY_FC_WWC = "a377356a79e43e4c";
    public static final String PAY_FC_VIP_LIVE = "96c6357a9733c5e6";
    public static final String PAY_FC_BUY_TENNIS_VIP = "9b878799cab86963";
    public static final String PAY_FC_MY_TENNIS_ACCOUNT = "89a86fea62e89e92";
    //会员标签
    public static final String PAY_FC_VIP_HIERARCHY = "be32d4d03658420d";
    //会员购买bar
    public static final String PAY_FC_VIP_TAB = "8482ccb10f7f6baa";
    /**
     * Shares the purchase-bar heading with PAY_FC_VIP_TAB, but the two values are distinct and not
     * interchangeable.
     */
    public static final String PAY_FC_VIP_CHANNEL = "a7302b6e768672f9";
    //会员播放器
    public static final String PAY_FC_PLAYER_BUY_INFO = "9598a412ec1e16f9";
    public static final String PAY_FC_PLAYER_VIP_RATE = "b5ed5bc3ccb0e264";
    public static final String PAY_FC_PLAYER_VIP_RATE_1080P_60 = "83be7ffdc3caea573";
    public static final String PAY_FC_PLAYER_CUT = "93eaba6539941d32";
    public static final String PAY_FC_PLAYER_DOWNLOAD = "9f7bc43a5983b526";
    public static final String PAY_FC_PLAYER_VIP_RATE_DOWNLOAD = "b14bc6d40103f78c";
    /** 播放页，ai问答小球点击后直接购买*/
    public static final String PAY_FC_BUY_FUN_IN_FUN_PANEL="b39a704d12b11a74";
    /**
     * The panel constants here and PAY_FC_MY_BUY_FUN_VIP differ only in word order, such as
     * BUY_FUN against FUN_BUY, so check the exact name when choosing one.
     */
    public static final String PAY_FC_FUN_BUY_IN_FUN_PANEL="b692a6a1f3f28093";
    public static final String PAY_FC_VIP_BUY_IN_FUN_PANEL="87d96697f6d11473";
    public static final String PAY_FC_MY_BUY_FUN_VIP="a624142c93b0b09d";

    public static final String PAY_FC_CAST_BUY_VIP="b25d695dd8b39f65";		//推屏投放购买
    //会员购买bar
    public static final String PAY_FC_MYACCOUNT = "8d5bbb4fd93ed650";
    /**
     * The heading just above repeats the one before PAY_FC_VIP_TAB, so purchase-bar identifiers
     * sit in two separate blocks of this class.
     */
    public static final String PAY_FC_MOVIE_SUBSCRIBE = "91a0dca26f20b1f0";
    public static final String PAY_FC_SEARCH_DOWNLOAD = "bcfb321523f4f1f3";
    public static final String PAY_FC_DOWNLOAD = "9c8197232e18e70b";
    public static final String PAY_FC_PUSH = "bd23016a870d1ba1";
    public static final String PAY_FC_FOCUS = "872ac945bb884672";
    public static final String PAY_FC_PAOPAO_PLAYER = "873f0a9c530a5a8a";
    public static final String PAY_FC_SKIPAD = "a3aa77e4bb08fdd9";
    public static final String PAY_FC_BOTTOM_TIPS = "8682089bddc651f5";

    // 首页会员浮层
    public static final String PAY_MY_TENNIS_VIP_BOTTOM = "bcbf4dd13f50552f";
    /**
     * Names in this block and the two FC_PANEL_ fields below lack the PAY_FC_ prefix, so a search
     * by that prefix alone misses them.
     */
    public static final String PAY_MY_VIP_BOTTOM = "a5f4ba9da9ce4426";

    /** 播放页会员浮层曝光 **/
    public static final String FC_PANEL_VIPINFOIMP_BUYVIP = "9342e1e7c5469e8b";

    /** 播放后接入互动立即购买信息点击上报 **/
    public static final String FC_PANEL_VIPINFOIMP_BUYVIP_INTERACT = "bb4b37f4f29d45fe";

    /**
     * 领劵浮层埋点
     **/
    public static final String PAY_FC_VIP_COUPON_TIPS_DIALOG = "a02adfef41910f9f";
    /**
     *  底部领劵气泡
     */
    public static final String PAY_FC_VIP_COUPON_TIPS_BOTTOM = "8330c966b9345f89";
    /**
     *  杜比vip  领取页 左
     */
    public static final String PAY_FC_VIP_DOLBY_LEFT = "a217bb548d5bd8f4";

    /**
     *  杜比vip  我的杜比 右
     */
    public static final String PAY_FC_VIP_DOLBY_RIGHT = "9d1b2976b5a99fc0";

    /**
     *  杜比vip 双版本
     */
    public static final String PAY_FC_VIP_DOLBY_TW = "95a9f52724d69d6f";

    /**
     * VIP领取验证页面 购买vip按钮-fc-描述
     */
    public static final String PAY_FC_VIP_GIVE_BUY_VIP = "aff72f7c150f4ec6";
    public static final String PAY_FC_VIP_GIVE_LOGIN_OR_BUY = "bf3ce65cdc3d1c7d";
    //下载入口点击行为收集
    public static final String PAY_FC_DOWNLOAD_VIP = "bb901f06f665ec65";						//视频下载时，用户已开通VIP会员，VIP资源在线播放
    public static final String PAY_FC_DOWNLOAD_CAN_PLAY = "8b439a6b6f266959";					//另有VIP视频资源可边下边播
    public static final String PAY_FC_DOWNLOAD_AUTH = "88e551b71e2ea66b";			                  	//本剧为会员电影版权已到期

    public static final String PAY_FC_DOWNLOAD_RESERVE = "82736fbdd857ac1a";					//本剧为预售电影，需观看完预告片后解锁下载
    /**
     * The generic reserve value and these three per-genre variants are alternatives, so a caller
     * picks one by content type; nothing here maps a type to its value.
     */
    public static final String PAY_FC_DOWNLOAD_RESERVE_MOVIE = "8605094ac6d49c6a";				//电影会员预售下载看预告（最新一期是预告）
    public static final String PAY_FC_DOWNLOAD_RESERVE_VARIETY = "86d6cd83f6ddbbe1";				//综艺会员预售下载看预告（默认）
    public static final String PAY_FC_DOWNLOAD_RESERVE_ANIMATION = "9cb2a77f6bcba32e";				//动漫会员预售下载看预告（默认）
    public static final String PAY_FC_ADBEFOREPLAY = "ad9b8989d4a93d81";					//广告前片区域点击购买VIP

    /**
     * Acceleration has before, doing and end values, while the multi-thread group below has only
     * doing and end, so code stepping through stages cannot treat the two groups alike.
     */
    public static final String PAY_FC_DOWNLOAD_BEFORE_ACCELERATE = "a5cdea1001ba8623";  // 下载VIP加速前
    public static final String PAY_FC_DOWNLOAD_DOING_ACCELERATE = "a293cfce7e20284c";   // 下载VIP加速中
    public static final String PAY_FC_DOWNLOAD_END_ACCELERATE = "96c81c90c2fbbb26";     // 下载VIP加速完成

    public static final String PAY_FC_DOWNLOAD_DOING_PARALLE = "a9d5a4a5c7756c9a";   // 下载多线程提速中
    public static final String PAY_FC_DOWNLOAD_END_PARALLE = "82c9eb41ddca1e07"; // 下载多线程提速完成

    public static final String PAY_FC_DOWNLOAD_TIPS = "a8155564eaa67b96"; // 已下载
    //换肤埋点
    public static final String PAY_FC_SKIN_ANGELABABY = "98421142eccfce10";
    /**
     * Each skin has its own field, so adding a skin means adding a field here.
     */
    public static final String PAY_FC_SKIN_HUANGBO = "aa2fb5465ca8466d";
    public static final String PAY_FC_SKIN_YANGYANG = "86999fb2c4cec06f";

    public static final String PAY_FC_VIP_SIGN_IN = "bc18f4f077251848";

    //杜比视界埋点
    /**杜比视界试看提示 点击领取*/
    public static final String PAY_FC_DOLBY_TRY_START_TIP_BUY_VIP = "8cff6944bb7f63dc";

    /**杜比视界试看提示 已领取，点击开通*/
    public static final String PAY_FC_DOLBY_TRY_END_TIP_BUY_VIP = "b6d6fba729392579";
}
