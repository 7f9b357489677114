package org.velreren.android.pingback.internal.sender;

import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * Told once per request: the pingbacks it carried, and whether the server took them.
 */
public interface SenderCallback {
    void onSuccess(List<Pingback> pingbacks);

    void onFailure(List<Pingback> pingbacks, Exception e);
}
