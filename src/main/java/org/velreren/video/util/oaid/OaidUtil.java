package org.velreren.video.util.oaid;

public class OaidUtil {
    /**
     * When true, OaidClient skips the MSA SDK even if it loaded.
     */
    public static boolean DISABLE_OAID_SDK = false;
}
