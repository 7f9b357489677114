package org.velreren.android.pingback;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * Remote control of the library. The configuration's "black_list" names URL paths or event types
 * ("t") whose pingbacks are dropped, e.g. {"black_list": ["/v5/alt/act", "21"]}. Switched off, nothing
 * is dropped and nothing is updated.
 */
final class CloudControlManager {
    private static final String TAG = "PingbackManager.CloudControl";
    private static volatile boolean sEnabled = true;
    private static volatile boolean sEnableRequest = true;
    private static volatile Set<String> sBlackList = Collections.emptySet();

    private CloudControlManager() {
    }

    static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    static void setEnableRequest(boolean enabled) {
        sEnableRequest = enabled;
    }

    static boolean isEnabled() {
        return sEnabled;
    }

    static boolean isBlackList(String name, String signature) {
        if (!sEnabled) {
            return false;
        }
        Set<String> list = sBlackList;
        return (!TextUtils.isEmpty(name) && list.contains(name))
                || (!TextUtils.isEmpty(signature) && list.contains(signature));
    }

    static void updateLocal(JSONObject config) {
        JSONArray array = config.optJSONArray("black_list");
        Set<String> list = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        sBlackList = list;
        PingbackLog.d(TAG, "Black list updated: ", list);
    }

    /**
     * No configuration server is known to this build, so a request only keeps the local settings.
     */
    static void request() {
        if (sEnableRequest) {
            PingbackLog.d(TAG, "No cloud configuration source; keeping local settings.");
        }
    }
}
