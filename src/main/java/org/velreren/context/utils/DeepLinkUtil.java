/*
 * Extracts launch-source information from the intent that started an Activity: a three-element
 * {firstSource, subType, linkId} array, a normalised referrer string, and the calling package as
 * an android-app URI. The Activity overload handles http(s) links to iqiyi.com hosts itself and
 * otherwise hands the intent down through the Intent, String and Uri overloads, which all end in
 * the Uri version. Referrers come first from a referrer query parameter and then from the platform
 * referrer, and reBuildReferrer trims them to scheme, authority and path.
 */
package org.velreren.context.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.Field;

import org.velreren.android.corejar.debug.DebugLog;

public class DeepLinkUtil {
    /**
     * Only data whose full string starts with this prefix yields non-empty source fields in the
     * Uri overload.
     */
    private static final String IQIYI_SCHEMA = "iqiyi://mobile";

    public static final String SUB_TYPE_OTHER_PULL = "other_pullup";
    public static final String THIRD_PART_FTYPE = "27";

    private static final String TAG = "DeepLinkUtil";

    /**
     * get third part launch source info
     *
     * @return {firstSource, subType, linkId}
     */
    @NonNull
    public static String[] getThirdPartLaunchSource(Activity context) {
        Intent intent = context.getIntent();
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            String scheme = data.getScheme();
            String host = data.getHost();
            // An http or https link whose host contains iqiyi.com returns first source 27 and no
            // link id. The subtype is 191 when the referrer text contains google and 437
            // otherwise, so a link opened from any other referrer gives {"27","437",""}.
            if (scheme != null && scheme.startsWith("http") && host != null && host.contains("iqiyi.com")) {
                Uri referrer = getReferrer(context);
                int subType;
                if (referrer != null
                        && referrer.toString().contains("google")) {
                    subType = 191;// google
                } else {
                    subType = 437;
                }
                return new String[]{THIRD_PART_FTYPE, subType + "", ""};
            } else {
                return getThirdPartLaunchSource(intent);
            }
        }
        // An Activity with no intent or no data gets three empty strings, never null.
        return new String[]{"", "", ""};
    }

    /**
     * get third part launch source info
     *
     * @return {firstSource, subType, linkId}
     */
    @NonNull
    public static String[] getThirdPartLaunchSource(@NonNull Intent intent) {
        if (intent == null) {
            return new String[]{"", "", ""};
        }
        return getThirdPartLaunchSource(intent.getData());
    }

    @NonNull
    public static String[] getThirdPartLaunchSource(String data) {
        if (TextUtils.isEmpty(data)) {
            return new String[]{"", "", ""};
        }
        return getThirdPartLaunchSource(Uri.parse(data));
    }

    /**
     * get third part launch source info
     *
     * @param data result of {@link Intent#getData()}
     * @return {firstSource, subType, linkId}
     */
    @NonNull
    public static String[] getThirdPartLaunchSource(Uri data) {
        if (null == data) {
            return new String[]{"", "", ""};
        }
        String firstSource = "";
        String subType = "";
        String linkId = "";

        String uri = data.toString();
        if (!TextUtils.isEmpty(uri) && uri.startsWith(IQIYI_SCHEMA)) {
            String ftype = data.getQueryParameter("ftype");
            subType = data.getQueryParameter("subtype");
            linkId = data.getQueryParameter("link_id");
            DebugLog.v(TAG, "data=", data, ", ftype=", ftype, ", subtype=", subType);

            firstSource = TextUtils.isEmpty(ftype) && TextUtils.isEmpty(subType) ? "" : THIRD_PART_FTYPE;
            if (subType == null) {
                subType = "";
            }
            if (linkId == null) {
                linkId = "";
            }
        }
        return new String[]{firstSource, subType, linkId};
    }


    /**
     * A non-empty referrer query parameter in the intent data takes priority over the platform
     * referrer. Both pass through reBuildReferrer, so an absent referrer yields an empty string.
     */
    public static String getLaunchReferrer(Activity context) {
        Intent intent = context.getIntent();
        if (intent != null && intent.getData() != null) {
            String referrer = intent.getData().getQueryParameter("referrer");
            if (!TextUtils.isEmpty(referrer)) {
                DebugLog.v(TAG, "activity referrer from intent data=", referrer);
                return reBuildReferrer(referrer);
            }
        }
        Uri data = getReferrer(context);
        String refer = data != null ? data.toString() : "";
        DebugLog.v(TAG, "activity referrer from intent extra=", refer);
        return reBuildReferrer(refer);
    }

    private static String reBuildReferrer(@NonNull String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return "";
        }
        if (referrer.contains("://")) {//is valid uri
            try {
                Uri uri = Uri.parse(referrer);
                Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority());
                if (null != uri.getPath()) builder.path(uri.getPath());
                String newRefer = builder.build().toString();
                DebugLog.v(TAG, "build refer=", referrer, ", new refer=", newRefer);
                return newRefer;
            } catch (ParseException e) {
                // keep the original referrer
            }
        }
        return referrer;
    }


    private static Uri getReferrer(Activity context) {
        // From API 22 Activity.getReferrer is used. Older versions look in the EXTRA_REFERRER
        // extra, then parse EXTRA_REFERRER_NAME, and return null if neither is present.
        if (Build.VERSION.SDK_INT >= 22) {
            return context.getReferrer();
        }
        Intent intent = context.getIntent();
        if (intent.getExtras() != null) {
            Uri referrer = (Uri) intent.getExtras().get(Intent.EXTRA_REFERRER);
            if (referrer != null) {
                return referrer;
            }
        }
        String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException ignored) {

            }
        }
        return null;
    }

    /**
     * 用于获取第三方来源包名，当scheme为android-app时有效
     */
    public static String getAppReferrer(Activity context) {
        String referrer = "";
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Field field = Activity.class.getDeclaredField("mReferrer");
                field.setAccessible(true);

                referrer = (String) field.get(context);
                if (!TextUtils.isEmpty(referrer)) {
                    referrer = new Uri.Builder().scheme("android-app").authority(referrer).build().toString();
                } else if (referrer == null) {
                    referrer = "";
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return referrer;
    }
}
