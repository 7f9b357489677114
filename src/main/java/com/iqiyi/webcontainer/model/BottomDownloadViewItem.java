/*
 * Holds the look of a bottom download button, as hex color strings for the normal and covered
 * states plus a corner radius, with a factory for the default style.
 */
package com.iqiyi.webcontainer.model;

/**
 * 底部下载按钮UI配置
 */
public class BottomDownloadViewItem {
    public String backgroundColor;
    public String backgroundCoverColor;
    public String textColor;
    public String textCoverColor;
    public int buttonRadius;

    /**
     * Builds a new instance on each call, so a caller can change the returned fields without
     * altering later defaults.
     */
    public static BottomDownloadViewItem getDefaultItem() {
        BottomDownloadViewItem item = new BottomDownloadViewItem();
        item.backgroundColor = "#f5f5f5";
        item.backgroundCoverColor = "#23D41E";
        item.textColor = "#333333";
        item.textCoverColor = "#FFFFFF";
        item.buttonRadius = 15;
        return item;
    }
}
