// Stand-in for JPush's JPushLocalNotification: a notification the app posts itself, at a given time.
package cn.jpush.android.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class JPushLocalNotification implements Serializable {
    private long builderId;
    private String title;
    private String content;
    private String extras;
    private long broadcastTime;
    private long notificationId;

    public void setBuilderId(long builderId) { this.builderId = builderId; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setExtras(String extras) { this.extras = extras; }
    public void setBroadcastTime(long broadcastTime) { this.broadcastTime = broadcastTime; }
    public void setBroadcastTime(Date date) { this.broadcastTime = date.getTime(); }
    public void setNotificationId(long notificationId) { this.notificationId = notificationId; }

    public long getBuilderId() { return builderId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getExtras() { return extras; }
    public long getBroadcastTime() { return broadcastTime; }
    public long getNotificationId() { return notificationId; }

    /** The notification as the SDK stores it: its fields as a JSON object. */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("n_builder_id", builderId).put("n_title", title).put("n_content", content)
                    .put("n_extras", extras).put("n_broadcast_time", broadcastTime).put("n_notification_id", notificationId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
