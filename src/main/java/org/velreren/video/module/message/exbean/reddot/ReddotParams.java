/*
 * Mutable holder with public fields and no logic, grouping feed cursor and time strings, the
 * page/block/place key triple, a JSON payload and a hotspot flag.
 */
package org.velreren.video.module.message.exbean.reddot;

import org.json.JSONObject;

public class ReddotParams {
    public long marketingReddotId;
    public String last_feed_time;
    public String last_feed_id;
    public String last_query_ts;
    public String latest_feed_time;
    public String latest_feed_id;
    public String follow_type;
    public String user_type;
    public String src;

    public String reddotPage;
    public String reddotBlock;
    public String reddotPlace;

    public JSONObject data;

    public boolean fromHotspot;
}
