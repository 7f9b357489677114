package org.velreren.android.video.pay.thirdparty.bean;

/**
 * A request to the pay module; action says what, the album and the fr/fc source codes go along.
 */
public class PayExBean {

    public final int action;
    public String albumId;
    public String fr;
    public String fc;
    public boolean isFromMyTab;

    private PayExBean(int action) {
        this.action = action;
    }

    public static PayExBean obtain(int action) {
        return new PayExBean(action);
    }
}
