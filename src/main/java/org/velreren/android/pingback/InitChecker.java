package org.velreren.android.pingback;

/**
 * Called when the library is used before it was initialized, to initialize it lazily.
 */
public interface InitChecker {
    void ensureInit();
}
