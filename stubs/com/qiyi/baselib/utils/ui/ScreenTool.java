package com.qiyi.baselib.utils.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Stand-in for the maker's baselib ScreenTool: screen facts from the display metrics.
 */
public class ScreenTool {

    /** width + separator + height in pixels, e.g. "1080*1920". */
    public static String getResolution(Context context, String separator) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + separator + dm.heightPixels;
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getScreenScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Diagonal in inches with one decimal, e.g. "5.5". */
    public static String getScreenRealSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double inches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
        return String.format(Locale.US, "%.1f", inches);
    }
}
