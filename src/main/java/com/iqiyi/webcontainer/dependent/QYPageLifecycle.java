package com.iqiyi.webcontainer.dependent;

/**
 * Follows the container screen's resume and stop (QYWebContainer.setLifecycleCallback).
 */
public interface QYPageLifecycle {

    void onResume();

    void onStop();
}
