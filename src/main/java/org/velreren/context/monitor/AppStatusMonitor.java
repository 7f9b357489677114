package org.velreren.context.monitor;

import android.content.ContentValues;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the activity status that each process of the app reports through QyContextProvider's
 * "appstatus" update, keyed by the reported "process" value.
 */
public class AppStatusMonitor {

    private static final AppStatusMonitor sInstance = new AppStatusMonitor();

    private final Map<String, ContentValues> mProcessStatus = new ConcurrentHashMap<>();

    public static AppStatusMonitor getInstance() {
        return sInstance;
    }

    public void updateProcessActivity(Context context, ContentValues values) {
        if (values == null) {
            return;
        }
        String process = values.getAsString("process");
        mProcessStatus.put(process == null ? "" : process, new ContentValues(values));
    }
}
