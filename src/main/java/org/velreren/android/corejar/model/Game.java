package org.velreren.android.corejar.model;

/**
 * An app offered for download: where to get it, its name, icon and package, and the advertiser's
 * tracking data.
 */
public class Game {
    public String appDownloadUrl;
    public String tunnelData;
    public String appName;
    public String appImgaeUrl;
    public String appPackageName;
}
