/*
 * String keys that name red-dot messages, one per page entry or navigation tab, as each constant's
 * own comment says. At run time only the string value exists, not the constant's name, so the
 * value is what tells one message from another.
 */
package org.velreren.video.module.message.exbean.actions;

/**
 * These fields are implicitly public static final compile-time constants, so Java copies each
 * value into every class that reads it. A changed value reaches other modules only after they are
 * recompiled. Two constants with the same value cannot be told apart.
 */
public interface IReddotMessageAction {
    /***
     * 我滴红点消息通知
     */
    String MY_MSG_REDDOT = "my_msg_redot";

    /***
     * 我滴游戏下载红点消息通知
     */
    String MY_GAME_DOWNLOAD_REDDOT = "my_game_download_reddot";

    /***
     * 我滴下载管理红点消息通知
     */
    String MY_DOWNLOAD_REDDOT = "my_download_reddot";

    /***
     * 我滴追剧日历红点消息通知
     */
    String MY_SUBSCRIBE_REDDOT = "my_subscribe_reddot";

    /***
     * 我滴收藏记录红点消息通知
     */
    String MY_COLLECTION_REDDOT = "my_collection_reddot";

    /***
     * 我滴小视频（微头条）红点消息通知
     */
    String MY_SEGMENT_REDDOT = "my_segment_reddot";

    /***
     * 我滴漫画红点消息通知
     */
    String MY_COMIC_REDDOT = "my_comic_reddot";

    /***
     * 我滴纸飞机红点消息通知
     */
    String MY_PAPER_PLANE_REDDOT = "my_paper_plane_reddot";

    /***
     * 我滴泡泡圈红点消息通知
     */
    String MY_PAOPAO_GROUP_REDDOT = "my_paopao_group_reddot";

    /**
     * 热点娱乐泡泡圈入口之添加红点消息通知
     */
    String HOTSPOT_ADD_GROUP_REDDOT = "hotspot_add_group_reddot";

    /***
     * 胶囊岛热点－tab
     */
    String NAVI_TAB_HOTSPOT = "navi_tab_hotspot";

    /***
     * 胶囊岛服务列表
     */
    String NAVI_TAB_SERVICE_LIST = "navi_tab_service_list";

    /***
     * 胶囊岛服务海报－过渡页
     */
    String NAVI_TAB_SERVICE_POSTER = "navi_tab_service_poster";

    /***
     * 泡泡视频关注入口之添加红点消息通知
     */
    String PPS_FOLLOW_ADD_GROUP_REDDOT = "pps_follow_add_group_reddot";

    /***
     * 胶囊岛主tab－朋友
     */
    String NAVI_TAB_FRIEND = "navi_tab_firend";

    /***
     * 胶囊岛主tab－会员
     */
    String NAVI_TAB_VIP = "navi_tab_vip";

    /***
     * 胶囊岛主tab－我滴
     */
    String NAVI_TAB_MY = "navi_tab_my";

    /***
     * 泡泡视频关注tab
     */
    String PPS_NAVI_TAB_FOLLOW = "pps_navi_tab_follow";

    /***
     * 泡泡视频视频tab
     */
    String PPS_NAVI_TAB_VIDEO = "pps_navi_tab_video";
}
