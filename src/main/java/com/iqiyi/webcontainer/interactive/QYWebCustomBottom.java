package com.iqiyi.webcontainer.interactive;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.iqiyi.webcontainer.utils.QYWebResolution;
import com.iqiyi.webcontainer.view.WebDownloadButtonView;

/**
 * The download bar at the bottom of a page that offers an app: one download button that shows
 * the download's state and progress.
 */
public class QYWebCustomBottom extends FrameLayout {

    public WebDownloadButtonView webDownloadButtonView;

    public QYWebCustomBottom(Activity activity) {
        super(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, QYWebResolution.dip2px(activity, 60), Gravity.BOTTOM));
        setBackgroundColor(Color.WHITE);
        int padding = QYWebResolution.dip2px(activity, 10);
        setPadding(padding * 2, padding, padding * 2, padding);
        webDownloadButtonView = new WebDownloadButtonView(activity);
        addView(webDownloadButtonView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
