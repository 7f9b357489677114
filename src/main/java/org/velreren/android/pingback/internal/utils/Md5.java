package org.velreren.android.pingback.internal.utils;

import com.qiyi.baselib.security.MD5Algorithm;

public final class Md5 {
    private Md5() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null for null input.
     */
    public static String md5(String s) {
        return s == null ? null : MD5Algorithm.md5(s);
    }
}
