package org.velreren.android.pingback.context;

/**
 * A PingbackContext whose p1 and platform id the initializer can set.
 */
@Deprecated
public abstract class AbstractPingbackContext implements PingbackContext {
    private volatile String mP1 = "";
    private volatile String mPlatformId = "";

    public void setP1(String p1) {
        mP1 = p1;
    }

    public void setPlatformId(String platformId) {
        mPlatformId = platformId;
    }

    @Override
    public String getP1() {
        return mP1;
    }
}
