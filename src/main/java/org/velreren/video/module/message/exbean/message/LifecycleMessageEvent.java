/*
 * Parcelable event that carries one Bundle of lifecycle data alongside the fields of
 * BaseEventBusMessageEvent. The base class writes and reads its own part first, and this class
 * adds the bundle after it. CREATOR rebuilds instances through the Parcel constructor.
 */
package org.velreren.video.module.message.exbean.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

@Keep
public class LifecycleMessageEvent extends BaseEventBusMessageEvent<LifecycleMessageEvent> implements Parcelable {
    Bundle mMessageBundle;

    public static final Creator<LifecycleMessageEvent> CREATOR = new Creator<LifecycleMessageEvent>() {
        @Override
        public LifecycleMessageEvent createFromParcel(Parcel parcel) {
            return new LifecycleMessageEvent(parcel);
        }

        @Override
        public LifecycleMessageEvent[] newArray(int i) {
            return new LifecycleMessageEvent[i];
        }
    };

    public LifecycleMessageEvent() {

    }

    public LifecycleMessageEvent(Parcel parcel) {
        super(parcel);
        // Must come after super(parcel), mirroring writeToParcel, because the base fields sit
        // first in the parcel.
        this.mMessageBundle = parcel.readBundle();
    }

    public Bundle getMessageBundle() {
        return mMessageBundle;
    }

    public LifecycleMessageEvent setMessageBundle(Bundle bundle) {
        this.mMessageBundle = bundle;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(this.mMessageBundle);
    }

    /**
     * Clears only the bundle, returning this class's part to the state the no-arg constructor
     * leaves.
     */
    @Override
    public void reset() {
        mMessageBundle = null;
    }
}
