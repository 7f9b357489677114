package org.velreren.android.pingback.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The pingback host. It can be set in code (PingbackManager.setPingbackHost) or in the manifest
 * with a meta-data "pingback_host"; e.g. host "127.0.0.1:8080" gives the base URL
 * "http://127.0.0.1:8080/".
 */
public final class PingbackProperties {
    private static volatile String sHost = "stats.example";

    private PingbackProperties() {
    }

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String host = info.metaData == null ? null : info.metaData.getString("pingback_host");
            if (!TextUtils.isEmpty(host)) {
                sHost = host;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static void setPingbackHost(String host) {
        sHost = host;
    }

    public static String getBaseUrl() {
        return "http://" + sHost + "/";
    }

    public static String getHttpsBaseUrl() {
        return "https://" + sHost + "/";
    }
}
