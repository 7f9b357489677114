// Stand-in for LinkedME's LinkProperties: what a deep link carries.
package com.microquation.linkedme.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class LinkProperties implements Parcelable {
    private String channel = "";
    private String feature = "";
    private String stage = "";
    private String h5Url = "";
    private String lmLink = "";
    private boolean lmNewUser;
    private HashMap<String, String> controlParams = new HashMap<>();

    public LinkProperties() {
    }

    public void setChannel(String channel) { this.channel = channel; }
    public void setFeature(String feature) { this.feature = feature; }
    public void setStage(String stage) { this.stage = stage; }
    public void setH5Url(String h5Url) { this.h5Url = h5Url; }
    public void setLMLink(String lmLink) { this.lmLink = lmLink; }
    public void setLMNewUser(boolean newUser) { this.lmNewUser = newUser; }
    public void addControlParameter(String key, String value) { controlParams.put(key, value); }

    public String getChannel() { return channel; }
    public String getFeature() { return feature; }
    public String getStage() { return stage; }
    public String getH5Url() { return h5Url; }
    public String getLMLink() { return lmLink; }
    public Boolean isLMNewUser() { return lmNewUser; }
    public HashMap<String, String> getControlParams() { return controlParams; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(feature);
        dest.writeString(stage);
        dest.writeString(h5Url);
        dest.writeString(lmLink);
        dest.writeInt(lmNewUser ? 1 : 0);
        dest.writeSerializable(controlParams);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<LinkProperties> CREATOR = new Creator<LinkProperties>() {
        @Override
        public LinkProperties createFromParcel(Parcel in) {
            LinkProperties p = new LinkProperties();
            p.channel = in.readString();
            p.feature = in.readString();
            p.stage = in.readString();
            p.h5Url = in.readString();
            p.lmLink = in.readString();
            p.lmNewUser = in.readInt() == 1;
            p.controlParams = (HashMap<String, String>) in.readSerializable();
            return p;
        }

        @Override
        public LinkProperties[] newArray(int size) {
            return new LinkProperties[size];
        }
    };
}
