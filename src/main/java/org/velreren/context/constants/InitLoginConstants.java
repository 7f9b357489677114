/*
 * Defines a key name and two sets of int codes, one for launch types and one for start pages. The
 * sets overlap in value, for example 6 is both INIT_TYPE_START_FROM_HOME and START_PAGE_LEHAS, so
 * a number means nothing without knowing which set it belongs to.
 */
package org.velreren.context.constants;

/**
 * 应用通用初始化常量定义.
 * 
 */
public class InitLoginConstants {
    public static final String KEY_INIT_TYPE = "KEY_INIT_TYPE";
    /** 普通 */
    public static final int INIT_TYPE_NORMAL = 0;
    /** 推送通知 */
    public static final int INIT_TYPE_FROM_PUSH_MSG = 4;
    /** 阅读器 */
    public static final int INIT_TYPE_FROM_READER = 8;
    /** 播放器 */
    public static final int INIT_TYPE_ON_PLAY = 9;
    /** 从首页启动 */
    public static final int INIT_TYPE_START_FROM_HOME = 6;
    public static final int INIT_TYPE_AT_HOME = 99;
    /** 从第三方跳转过来 */
    public static final int INIT_TYPE_FROM_THIRD_PARTY = 27;

    /**
     * Start-page codes run from 1 to 15 without gaps, and none of them is 0, unlike
     * INIT_TYPE_NORMAL.
     */
    public static final int START_PAGE_MAIN = 1;
    public static final int START_PAGE_PLAYER = 2;
    public static final int START_PAGE_VIP = 3;
    public static final int START_PAGE_ACTIVITY_CENTER = 4;
    public static final int START_PAGE_ACTIVITY_H5 = 5;
    public static final int START_PAGE_LEHAS = 6;
    public static final int START_PAGE_WELCOME = 7;
    public static final int START_PAGE_MINE = 8;
    public static final int START_PAGE_CHANNEL = 9;
    public static final int START_PAGE_LOGIN = 10;
    public static final int START_PAGE_SEARCH = 11;
    public static final int START_PAGE_OFFLINE_DOWNLOAD = 12;
    public static final int START_PAGE_HOTSPOT = 13;
    public static final int START_PAGE_WEIXIN_ENTRY = 14;
    public static final int START_PAGE_PLUGIN_TRANSFER_ENTRY = 15;
}
