package org.velreren.video.module.message.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the message-bus events. It carries no fields of its own, so subclasses write and read
 * theirs right after the (empty) base part.
 */
public abstract class BaseEventBusMessageEvent<T extends BaseEventBusMessageEvent> implements Parcelable {

    public BaseEventBusMessageEvent() {
    }

    public BaseEventBusMessageEvent(Parcel parcel) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Restores the values of a fresh instance, so a pooled event can be sent again.
     */
    public abstract void reset();
}
