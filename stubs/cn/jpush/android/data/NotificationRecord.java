// Stand-in for JPush's NotificationRecord (vendor AAR): one row of the local-notification cache.
package cn.jpush.android.data;

public class NotificationRecord {
    long id = -1;
    int count;
    int status;
    int type;
    String content;
    long broadcastTime;
    long addTime;

    public long getId() { return id; }
    public int getCount() { return count; }
    public int getStatus() { return status; }
    public String getContent() { return content; }
    public long getBroadcastTime() { return broadcastTime; }
    public long getAddTime() { return addTime; }
}
