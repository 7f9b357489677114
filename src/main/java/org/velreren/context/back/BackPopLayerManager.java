package org.velreren.context.back;

/**
 * Holds this process's back pop-up information; the one instance is filled in place.
 */
public class BackPopLayerManager {

    private static final BackPopLayerManager sInstance = new BackPopLayerManager();

    private final BackPopupInfo mBackPopupInfo = new BackPopupInfo();

    public static BackPopLayerManager getInstance() {
        return sInstance;
    }

    /** Never null; empty until someone fills it. */
    public BackPopupInfo getBackPopupInfo() {
        return mBackPopupInfo;
    }
}
