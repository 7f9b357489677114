/*
 * Parcelable event carrying a JSON payload as raw text after the base event fields; nothing here
 * parses or checks that text. The Parcel constructor reads the string back from the same slot
 * writeToParcel fills, right after the base fields.
 */
package org.velreren.video.module.message.exbean.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

public class VerticalVideoMessageEvent extends BaseEventBusMessageEvent<VerticalVideoMessageEvent> implements Parcelable {

    /**
     * May be null, which is its state after construction and after reset. Parcel.writeString and
     * readString carry null through unchanged.
     */
    protected String jsonData;

    public static final Creator<VerticalVideoMessageEvent> CREATOR = new Creator<VerticalVideoMessageEvent>() {
        @Override
        public VerticalVideoMessageEvent createFromParcel(Parcel parcel) {
            return new VerticalVideoMessageEvent(parcel);
        }

        @Override
        public VerticalVideoMessageEvent[] newArray(int i) {
            return new VerticalVideoMessageEvent[i];
        }
    };

    public VerticalVideoMessageEvent() {
    }

    public VerticalVideoMessageEvent(Parcel parcel) {
        super(parcel);
        this.jsonData = parcel.readString();
    }

    public String getJsonData() {
        return jsonData;
    }

    public VerticalVideoMessageEvent setJsonData(String jsonData) {
        this.jsonData = jsonData;
        return this;
    }

    @Override
    public void reset() {
        this.jsonData = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.jsonData);
    }
}
