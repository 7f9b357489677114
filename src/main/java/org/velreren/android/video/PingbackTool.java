package org.velreren.android.video;

import android.content.Context;

import org.velreren.android.corejar.deliver.MessageDelivery;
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
        MessageDelivery.send("t", t, "rpage", rpage, "block", block, "rseat", rseat);
    }

    /**
     * The same for a VIP page, with its "fv" source code.
     */
    public static void sendPingbackVipsPages(Context context, String block, String rpage, String rseat,
                                             String fv, String t) {
        MessageDelivery.send("t", t, "rpage", rpage, "block", block, "rseat", rseat, "fv", fv);
    }

    public static void deliverClickPingback(Context context, ClickPingbackStatistics statistics) {
        MessageDelivery.getInstance().deliver(context, statistics);
    }
}
