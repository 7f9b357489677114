/*
 * Holds one set of device identifiers together with the SDK init result, a support flag and a
 * timestamp, and converts it to and from three forms: binder parcels, JSON for preferences, and
 * in-place merges through update.
 */
package org.velreren.video.util.oaid;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OaidInfo implements Parcelable {
    public int sdkInitResult = -1;
    public boolean isSupport = false;
    public String oaid = "";
    public String vaid = "";
    public String aaid = "";

    public long timeStamp = -1;

    public OaidInfo() {

    }

    public OaidInfo(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Missing keys give 0 for sdkInitResult, false for isSupport, "" for the IDs and -1 for
     * timeStamp.
     */
    public OaidInfo(JSONObject jsonObj) {
        sdkInitResult = jsonObj.optInt("sdkInitResult");
        isSupport = jsonObj.optBoolean("isSupport");
        oaid = jsonObj.optString("oaid");
        vaid = jsonObj.optString("vaid");
        aaid = jsonObj.optString("aaid");
        timeStamp = jsonObj.optLong("timeStamp", -1);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, and readString can leave an
     * ID null here.
     */
    public void readFromParcel(Parcel source) {
        sdkInitResult = source.readInt();
        isSupport = source.readInt() > 0;
        oaid = source.readString();
        vaid = source.readString();
        aaid = source.readString();
        timeStamp = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(sdkInitResult);
        out.writeInt(isSupport ? 1 : 0);
        out.writeString(oaid);
        out.writeString(vaid);
        out.writeString(aaid);
        out.writeLong(timeStamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OaidInfo> CREATOR = new Parcelable.Creator<OaidInfo>() {
        @Override
        public OaidInfo createFromParcel(Parcel in) {
            return new OaidInfo(in);
        }

        @Override
        public OaidInfo[] newArray(int size) {
            return new OaidInfo[size];
        }
    };

    /**
     * True when at least one of the three IDs is non-empty. loadFromCache and update both use it
     * to ignore records with no ID.
     */
    protected boolean hasId() {
        return !TextUtils.isEmpty(oaid) || !TextUtils.isEmpty(vaid) || !TextUtils.isEmpty(aaid);
    }

    /**
     * A record with no ID changes nothing. Otherwise isSupport is always copied, the result code
     * and timestamp only when positive, and IDs only when non-empty. Example: {oaid A, vaid V}
     * merged with {oaid B, vaid ""} becomes {oaid B, vaid V}.
     */
    protected OaidInfo update(@Nullable OaidInfo newInfo) {
        if (newInfo == null || !newInfo.hasId()) {
            return this;
        }

        if (newInfo.sdkInitResult > 0) {
            sdkInitResult = newInfo.sdkInitResult;
        }
        isSupport = newInfo.isSupport;

        if (!TextUtils.isEmpty(newInfo.oaid)) {
            oaid = newInfo.oaid;
        }
        if (!TextUtils.isEmpty(newInfo.vaid)) {
            vaid = newInfo.vaid;
        }
        if (!TextUtils.isEmpty(newInfo.aaid)) {
            aaid = newInfo.aaid;
        }

        if (newInfo.timeStamp > 0) {
            timeStamp = newInfo.timeStamp;
        }

        return this;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdkInitResult", sdkInitResult);
            jsonObject.put("isSupport", isSupport);
            jsonObject.put("oaid", oaid);
            jsonObject.put("vaid", vaid);
            jsonObject.put("aaid", aaid);
            jsonObject.put("timeStamp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
