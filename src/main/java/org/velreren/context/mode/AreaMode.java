/*
 * Holds a region snapshot: the active Mode (a numeric code plus a string key), the IP country,
 * province and area code, and the system language. An instance comes from one of three places:
 * Builder, a Parcel written by writeToParcel, or the JSON text that toString produces, where the
 * mode is nested as its own JSON string. There are no setters, so a change means calling
 * newBuilder, adjusting values and calling build, which copies every field into a new instance.
 */
package org.velreren.context.mode;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaMode implements Parcelable {
    /**
     * Area codes compared by isChinaIp and isTaiwanIp; any other int makes both of them false.
     */
    public static final int IP_ZH = 0;
    public static final int IP_TW = 1;

    public static final String IP_COUNTRY_CHINA = "中国";

    public static final String LANG_HK = "hk";
    public static final String LANG_TW = "tw";
    public static final String LANG_CN = "cn";
    public static final String LANG_EN = "en";

    /**
     * The mode predicates test only the key, while equals and hashCode use both code and key, so
     * Mode(1, "cn") counts as China mode yet is not equal to ZH_MODE.
     */
    public static class Mode {
        public static final String ZH_KEY = "cn";
        public static final String TW_KEY = "tw";

        public final int code;
        public final String key;

        public Mode(int code, String key) {
            this.code = code;
            this.key = key;
        }

        /**
         * Missing fields fall back to code 0 and key "cn", which gives a value equal to ZH_MODE.
         */
        public Mode(JSONObject jsonObject) {
            code = jsonObject.optInt("code", 0);
            key = jsonObject.optString("key", "cn");
        }

        @Override
        public int hashCode() {
            return this.code * 31 + this.key.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Mode) {
                Mode mode = (Mode) o;
                return code == mode.code && TextUtils.equals(this.key, mode.key);
            }

            return false;
        }

        public boolean isTaiwanMode() {
            return TW_KEY.equals(key);
        }

        public boolean isChinaMode() {
            return ZH_KEY.equals(key);
        }

        /**
         * Produces the {"code":..,"key":..} text that the JSONObject constructor reads back.
         */
        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", code);
                jsonObject.put("key", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }
    }

    /**
     * These defaults are used by the field initializers, the no-arg Builder and the JSON fallback.
     */
    public static final Mode ZH_MODE = new Mode(0, LANG_CN);
    public static final Mode TW_MODE = new Mode(1, LANG_TW);

    public static Creator<AreaMode> CREATOR = new Creator<AreaMode>() {
        @Override
        public AreaMode createFromParcel(Parcel in) {
            return new AreaMode(in);
        }

        @Override
        public AreaMode[] newArray(int size) {
            // Math.max turns a negative size into an empty array instead of a
            // NegativeArraySizeException.
            return new AreaMode[Math.max(size, 0)];
        }
    };

    /**
     * 当前模式
     */
    private Mode mode = ZH_MODE;
    /**
     * ip 国家名称
     */
    private String ipCountry = IP_COUNTRY_CHINA;
    /**
     * ip 所在省份
     */
    private String ipProvince = "";
    /**
     * ip 所在区域
     */
    private int ipArea = 0;
    /**
     * 系统语言
     */
    private String sysLang = LANG_CN;

    private AreaMode(Builder builder) {
        this.mode = builder.mode;
        this.ipArea = builder.ipArea;
        this.ipCountry = builder.ipCountry;
        this.ipProvince = builder.ipProvince;
        this.sysLang = builder.lang;
    }

    /**
     * Reads in exactly the order writeToParcel writes: country, province, area, language, then
     * mode code and key. Reordering either side shifts every later value.
     */
    private AreaMode(Parcel in) {
        ipCountry = in.readString();
        ipProvince = in.readString();
        ipArea = in.readInt();
        sysLang = in.readString();
        int mCode = in.readInt();
        String mKey = in.readString();
        mode = new Mode(mCode, mKey);
    }

    /**
     * The field initializers have already run, so a missing or unparsable "mode" string leaves
     * ZH_MODE in place. For example, {"ip":1} yields ZH_MODE, IP_COUNTRY_CHINA, an empty province,
     * area 1 and language "cn".
     */
    public AreaMode(JSONObject jsonObject) {
        String modeJson = jsonObject.optString("mode");
        if (!TextUtils.isEmpty(modeJson)) {
            try {
                JSONObject modeObject = new JSONObject(modeJson);
                this.mode = new Mode(modeObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ipCountry = jsonObject.optString("country", IP_COUNTRY_CHINA);
        ipProvince = jsonObject.optString("province", "");
        // The "ip" key holds the area code, not an address; when it is absent the value is IP_ZH.
        ipArea = jsonObject.optInt("ip", IP_ZH);
        sysLang = jsonObject.optString("lang", LANG_CN);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ipCountry);
        dest.writeString(ipProvince);
        dest.writeInt(ipArea);
        dest.writeString(sysLang);

        // Mode is not Parcelable, so it is flattened into its two fields and rebuilt with new Mode
        // on read.
        dest.writeInt(mode.code);
        dest.writeString(mode.key);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * 是否台湾模式
     */
    public boolean isTaiwanMode() {
        return mode.isTaiwanMode();
    }

    /**
     * 是否中国模式
     */
    public boolean isChinaMode() {
        return mode.isChinaMode();
    }

    /**
     * 是否中国IP
     */
    public boolean isChinaIp() {
        return this.ipArea == IP_ZH;
    }

    /**
     * 是否台湾IP
     */
    public boolean isTaiwanIp() {
        return this.ipArea == IP_TW;
    }

    public Mode getMode() {
        return mode;
    }

    public String getSysLang() {
        return sysLang;
    }

    public int getIpArea() {
        return ipArea;
    }

    public String getIpCountry() {
        return ipCountry;
    }

    public String getIpProvince() {
        return ipProvince;
    }

    public boolean isSimplified() {
        return LANG_CN.equals(sysLang);
    }

    /**
     * "hk" and "tw" both count as traditional. Any other language, such as "en", is neither
     * simplified nor traditional.
     */
    public boolean isTraditional() {
        return LANG_HK.equals(sysLang) || LANG_TW.equals(sysLang);
    }

    public int getModeCode() {
        return mode.code;
    }

    public String getModeKey() {
        return mode.key;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();

        try {
            // The mode is stored as a nested JSON string, not an object, which matches the
            // optString and re-parse in the JSONObject constructor.
            jsonObject.put("mode", mode.toString());
            jsonObject.put("country", ipCountry);
            jsonObject.put("province", ipProvince);
            jsonObject.put("ip", ipArea);
            jsonObject.put("lang", sysLang);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static class Builder {
        private Mode mode;
        private String lang;
        private int ipArea;
        private String ipCountry;
        private String ipProvince;

        public Builder() {
            mode = ZH_MODE;
            lang = LANG_CN;
            ipArea = IP_ZH;
            ipCountry = IP_COUNTRY_CHINA;
            ipProvince = "";
        }

        /**
         * Copies the current values, so build returns a separate AreaMode with equal values.
         */
        public Builder(AreaMode model) {
            this.mode = model.mode;
            this.lang = model.sysLang;
            this.ipArea = model.ipArea;
            this.ipCountry = model.ipCountry;
            this.ipProvince = model.ipProvince;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder ipArea(int value) {
            this.ipArea = value;
            return this;
        }

        public Builder lang(String lang) {
            this.lang = lang;
            return this;
        }

        public Builder ipCountry(String country) {
            this.ipCountry = country;
            return this;
        }

        public Builder ipProvince(String province) {
            this.ipProvince = province;
            return this;
        }

        public AreaMode build() {
            return new AreaMode(this);
        }
    }
}
