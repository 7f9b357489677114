package com.iqiyi.webcontainer.model;

/**
 * One entry of a page's title-bar menu (JSBRIDGE_SHOW_MENU).
 */
public class WebViewMenuItem {
    public String action;
    public String text;
    public String icon;
    public String link;
}
