// Stand-in for JPush's PushEntity (vendor AAR): a push message as the SDK hands it to its screens.
package cn.jpush.android.data;

import java.io.Serializable;

public class PushEntity implements Serializable {
    public String messageId;
    /** 0: shown in the SDK's own screen; otherwise handed to the dispatcher. */
    public int displayMode;
    public boolean openInBrowser;
}
