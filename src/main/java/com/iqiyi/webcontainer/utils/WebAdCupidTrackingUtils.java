package com.iqiyi.webcontainer.utils;

/**
 * The ad tracking value ("fv") a page hands over with a charge, kept for the ad tracking of this
 * session.
 */
public class WebAdCupidTrackingUtils {

    private static volatile String sLocalAdFv = "";

    public static void setLocalAdFv(String fv) {
        sLocalAdFv = fv;
    }
}
