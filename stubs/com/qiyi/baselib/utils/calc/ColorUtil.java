package com.qiyi.baselib.utils.calc;

import android.graphics.Color;

/**
 * Stand-in for the maker's utility library (com.qiyi.baselib): colour parsing that never throws.
 */
public class ColorUtil {

    /**
     * @return the colour of "#RRGGBB"/"#AARRGGBB" (or a colour name), or fallback when it is not one
     */
    public static int parseColor(String color, int fallback) {
        if (color == null) {
            return fallback;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static int parseColor(String color) {
        return parseColor(color, Color.TRANSPARENT);
    }
}
