/*
 * Exposes one custom permission name as a compile-time constant under Manifest.permission.
 */
package com.iqiyi.iqibai.ddz;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.iqiyi.iqibai.ddz.permission.JPUSH_MESSAGE";
    }
}
