package com.qiyi.baselib.multiwindow;

import android.os.Build;

/**
 * Stand-in for the maker's baselib MultiWindowManager: whether the system offers multi-window
 * (split screen), which it does from Android 7.0.
 */
public class MultiWindowManager {

    private static final MultiWindowManager INSTANCE = new MultiWindowManager();

    public static MultiWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportMultiWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
