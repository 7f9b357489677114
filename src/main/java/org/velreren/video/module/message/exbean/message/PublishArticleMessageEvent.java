/*
 * Parcelable event holding an int status and an optional extra Bundle on top of the base event
 * fields, with setters that return this for chaining. writeToParcel and the Parcel constructor
 * must keep the same field order (base fields, then status, then bundle) so that CREATOR rebuilds
 * the same values on the other side.
 */
package org.velreren.video.module.message.exbean.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

public class PublishArticleMessageEvent extends BaseEventBusMessageEvent<PublishArticleMessageEvent> implements Parcelable {
    /**
     * Starts at 0 and reset sets it back to 0, so 0 is what both a fresh and a cleared event
     * report.
     */
    protected int status;
    protected Bundle extraBundle;

    public static final Creator<PublishArticleMessageEvent> CREATOR = new Creator<PublishArticleMessageEvent>() {
        @Override
        public PublishArticleMessageEvent createFromParcel(Parcel parcel) {
            return new PublishArticleMessageEvent(parcel);
        }

        @Override
        public PublishArticleMessageEvent[] newArray(int i) {
            return new PublishArticleMessageEvent[i];
        }
    };

    public PublishArticleMessageEvent() {
    }

    public PublishArticleMessageEvent(Parcel parcel) {
        super(parcel);
        this.status = parcel.readInt();
        // Read order must match writeToParcel: base fields first, then the int, then this bundle.
        this.extraBundle = parcel.readBundle(Bundle.class.getClassLoader());
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public PublishArticleMessageEvent setExtraBundle(Bundle extraBundle) {
        this.extraBundle = extraBundle;
        return this;
    }

    public PublishArticleMessageEvent setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void reset() {
        status = 0;
        extraBundle = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.status);
        parcel.writeBundle(this.extraBundle);
    }
}
