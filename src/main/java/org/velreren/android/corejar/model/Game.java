package org.velreren.android.corejar.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app offered for download: where to get it, its name, icon and package, and the advertiser's
 * tracking data. It travels in intents (e.g. to the game center, GameCenterUtils).
 */
public class Game implements Parcelable {
    public String appDownloadUrl;
    public String tunnelData;
    public String appName;
    public String appImgaeUrl;
    public String appPackageName;

    public Game() {
    }

    private Game(Parcel in) {
        appDownloadUrl = in.readString();
        tunnelData = in.readString();
        appName = in.readString();
        appImgaeUrl = in.readString();
        appPackageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appDownloadUrl);
        out.writeString(tunnelData);
        out.writeString(appName);
        out.writeString(appImgaeUrl);
        out.writeString(appPackageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
