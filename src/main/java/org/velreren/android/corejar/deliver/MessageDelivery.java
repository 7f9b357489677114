package org.velreren.android.corejar.deliver;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.android.pingback.Pingback;
import org.velreren.video.module.deliver.exbean.ClickPingbackNewStatistics;
import org.velreren.video.module.deliver.exbean.ClickPingbackStatistics;

/**
 * Delivers the statistics beans of the older API as act pingbacks through the pingback library
 * (its default URL and common parameters). Empty fields are left out.
 */
public class MessageDelivery {
    private static final MessageDelivery INSTANCE = new MessageDelivery();

    private MessageDelivery() {
    }

    public static MessageDelivery getInstance() {
        return INSTANCE;
    }

    public void deliver(Context context, ClickPingbackStatistics statistics) {
        send("t", "20", "rpage", statistics.rpage, "block", statistics.block,
                "rseat", statistics.rseat, "s2", statistics.s2, "purl", statistics.purl);
    }

    public void deliver(Context context, ClickPingbackNewStatistics statistics) {
        send("t", statistics.t, "rpage", statistics.rpage, "block", statistics.block);
    }

    /**
     * Sends one pingback with the pairs whose value is not empty.
     */
    public static void send(String... keysAndValues) {
        Pingback pingback = Pingback.obtain();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (!TextUtils.isEmpty(keysAndValues[i + 1])) {
                pingback.addParam(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        pingback.send();
    }
}
