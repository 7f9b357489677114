// Stand-in for the maker's baselib PackageData: the parcel of an app the vivo app store's open
// service is asked to download (see IServiceInterface).
package com.qiyi.baselib.vivoinstaller;

import android.os.Parcel;
import android.os.Parcelable;

public class PackageData implements Parcelable {
    public String mDownloadUrl;
    public String mIconUrl;
    public String mTitleZh;
    public String mPackageName;
    public long mTotalSize;
    public long mId;
    public int mVersionCode;
    public String mVersionName;

    public PackageData() {
    }

    private PackageData(Parcel in) {
        mDownloadUrl = in.readString();
        mIconUrl = in.readString();
        mTitleZh = in.readString();
        mPackageName = in.readString();
        mTotalSize = in.readLong();
        mId = in.readLong();
        mVersionCode = in.readInt();
        mVersionName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mDownloadUrl);
        out.writeString(mIconUrl);
        out.writeString(mTitleZh);
        out.writeString(mPackageName);
        out.writeLong(mTotalSize);
        out.writeLong(mId);
        out.writeInt(mVersionCode);
        out.writeString(mVersionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PackageData> CREATOR = new Creator<PackageData>() {
        @Override
        public PackageData createFromParcel(Parcel in) {
            return new PackageData(in);
        }

        @Override
        public PackageData[] newArray(int size) {
            return new PackageData[size];
        }
    };
}
