package org.velreren.video.util.oaid;

import android.content.Context;

/**
 * Entry of the MSA SDK, looked up by name from OaidClient so that a build without the SDK still
 * runs. Reports whether the SDK's classes are present.
 */
public class OaidLoader {

    public static boolean loadEntry(Context context) {
        try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper", true, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
