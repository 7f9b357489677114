package org.velreren.android.video;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.android.corejar.deliver.MessageDelivery;
import org.velreren.android.pingback.Pingback;
import org.velreren.video.module.deliver.exbean.ClickPingbackStatistics;

/**
 * Shortcuts for the act pingbacks the web screens send, through the pingback library (its default
 * URL and common parameters). Empty values are left out.
 */
public class PingbackTool {
    private PingbackTool() {
    }

    /**
     * An act pingback of type t (20 click, 21 block shown, 22 page shown) for a page, block and seat.
     */
    public static void sendPingback(Context context, String t, String rpage, String block, String rseat) {
        send("t", t, "rpage", rpage, "block", block, "rseat", rseat);
    }

    /**
     * The same for a VIP page, with its "fv" source code.
     */
    public static void sendPingbackVipsPages(Context context, String block, String rpage, String rseat,
                                             String fv, String t) {
        send("t", t, "rpage", rpage, "block", block, "rseat", rseat, "fv", fv);
    }

    public static void deliverClickPingback(Context context, ClickPingbackStatistics statistics) {
        MessageDelivery.getInstance().deliver(context, statistics);
    }

    private static void send(String... keysAndValues) {
        Pingback pingback = Pingback.obtain();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (!TextUtils.isEmpty(keysAndValues[i + 1])) {
                pingback.addParam(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        pingback.send();
    }
}
