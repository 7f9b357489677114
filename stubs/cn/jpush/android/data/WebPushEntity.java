// Stand-in for JPush's WebPushEntity (vendor AAR): a push message that shows a web page.
package cn.jpush.android.data;

public class WebPushEntity extends PushEntity {
    public int state;
    public int showType;
    public String url;
    public String localUrl;
    public boolean fullScreen;
}
