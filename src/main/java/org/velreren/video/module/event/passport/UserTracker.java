package org.velreren.video.module.event.passport;

import com.iqiyi.passportsdk.model.UserInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the signed-in user: from its creation until stopTracking, it hears every change of the
 * current user that the passport module reports (notifyUserChanged).
 */
public abstract class UserTracker {

    private static final CopyOnWriteArrayList<UserTracker> TRACKERS = new CopyOnWriteArrayList<>();

    public UserTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentUserChanged(UserInfo previousUserInfo, UserInfo currentUserInfo);

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    public static void notifyUserChanged(UserInfo previousUserInfo, UserInfo currentUserInfo) {
        for (UserTracker tracker : TRACKERS) {
            tracker.onCurrentUserChanged(previousUserInfo, currentUserInfo);
        }
    }
}
