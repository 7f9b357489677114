package org.velreren.basecore.widget.commonwebview;

/**
 * Callbacks a web screen hands out: the share window and the back-key listener.
 */
public class WebViewCallBack {

    public interface ISharePopWindow {
        void onShow(WebViewShareItem item, String block);
    }

    /**
     * @return true when the listener has handled the back click itself
     */
    public interface IBackClickListener {
        boolean onBackClick(boolean isKeyEvent);
    }
}
