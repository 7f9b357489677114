/*
 * Sends the statistics for the back-pop button on the web screen. The screen first sets the page
 * name and the source fsid, then onShow sends a show pingback and onClick a click pingback, each
 * carrying the values set at that moment.
 */
package com.iqiyi.webcontainer.utils;

import android.app.Activity;
import android.content.Context;

import org.velreren.android.video.PingbackTool;
import org.velreren.context.back.BackPopLayerManager;
import org.velreren.video.module.deliver.exbean.ClickPingbackStatistics;

/**
 * Counts the web screen's "back to the app that opened it" button: shown (t=21) and tapped, with
 * the page and the source's fsid.
 */
public class WebBackPopLayerEventListener implements BackPopLayerManager.EventListener {

    private final Context mContext;
    private String mRpage;
    private String mFsid;

    public WebBackPopLayerEventListener(Activity activity) {
        // The application context is kept instead of the activity, so this listener does not hold
        // on to the activity itself.
        mContext = activity.getApplicationContext();
    }

    public void setRpage(String rpage) {
        mRpage = rpage;
    }

    public void setFsid(String fsid) {
        mFsid = fsid;
    }

    @Override
    public void onShow() {
        PingbackTool.sendPingback(mContext, "21", mRpage, "back_pop", null);
    }

    @Override
    public void onClick() {
        ClickPingbackStatistics click = new ClickPingbackStatistics();
        click.rpage = mRpage;
        click.block = "back_pop";
        click.rseat = "back";
        // mRpage and mFsid stay null until their setters run, and whatever they hold at the time
        // of the tap is sent.
        click.s2 = mFsid;
        PingbackTool.deliverClickPingback(mContext, click);
    }
}
