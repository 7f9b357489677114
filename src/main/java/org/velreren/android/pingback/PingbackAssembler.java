package org.velreren.android.pingback;

/**
 * Builds a pingback on the library's thread; recycled after the pingback is handed on.
 */
public interface PingbackAssembler<T> {
    T assemble(String bizKey);

    void recycle();
}
