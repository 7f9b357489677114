/*
 * Parcelable red-dot event holding whether to show the dot and an unread count, after the base
 * event fields. Setters chain by returning this. The parcel layout is the base fields, one byte
 * for the flag, then an int count, and the constructor reads them in that order.
 */
package org.velreren.video.module.message.exbean.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

public class ReddotMessageEvent extends BaseEventBusMessageEvent<ReddotMessageEvent> implements Parcelable {
    protected boolean isShowRedDot;
    /**
     * Is -1 both when built and after reset, which keeps an unset count apart from an explicit
     * unread count of 0.
     */
    protected int unReadMsgNum = -1;

    public static final Creator<ReddotMessageEvent> CREATOR = new Creator<ReddotMessageEvent>() {
        @Override
        public ReddotMessageEvent createFromParcel(Parcel parcel) {
            return new ReddotMessageEvent(parcel);
        }

        @Override
        public ReddotMessageEvent[] newArray(int i) {
            return new ReddotMessageEvent[i];
        }
    };

    public ReddotMessageEvent() {
    }

    public ReddotMessageEvent(Parcel parcel) {
        super(parcel);
        // Any nonzero byte reads as true; writeToParcel writes 1 for true and 0 for false, so true
        // comes back as 1 != 0.
        this.isShowRedDot = parcel.readByte() != 0;
        this.unReadMsgNum = parcel.readInt();
    }

    public boolean isShowRedDot() {
        return isShowRedDot;
    }

    public ReddotMessageEvent setShowRedDot(boolean showRedDot) {
        isShowRedDot = showRedDot;
        return this;
    }

    public ReddotMessageEvent setUnReadMsgNum(int num) {
        unReadMsgNum = num;
        return this;
    }

    public int getUnReadMsgNum() {
        return unReadMsgNum;
    }

    @Override
    public void reset() {
        this.isShowRedDot = false;
        this.unReadMsgNum = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeByte((byte) (this.isShowRedDot ? 1 : 0));
        parcel.writeInt(unReadMsgNum);
    }
}
