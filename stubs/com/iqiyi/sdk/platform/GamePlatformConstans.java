// Stand-in for the region game SDK's GamePlatformConstans: the platform's region and the loaded
// plugin's version.
package com.iqiyi.sdk.platform;

public class GamePlatformConstans {
    public enum Country {
        China, Taiwan
    }

    public static Country defaultCountry = Country.China;
    public static String SDKVERSION = "";
}
