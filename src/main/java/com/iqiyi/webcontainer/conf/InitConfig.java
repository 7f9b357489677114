package com.iqiyi.webcontainer.conf;

/**
 * Whether the next page is the first one since start (the preload path only serves the first).
 */
public class InitConfig {

    private static final InitConfig INSTANCE = new InitConfig();

    private volatile boolean mIsFirstLoad = true;

    public static InitConfig getInstance() {
        return INSTANCE;
    }

    public boolean getIsFirstLoad() {
        return mIsFirstLoad;
    }

    public void setIsFirstLoad(boolean isFirstLoad) {
        mIsFirstLoad = isFirstLoad;
    }
}
