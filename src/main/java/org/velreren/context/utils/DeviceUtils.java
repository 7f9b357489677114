/*
 * Builds and caches a device identifier: getQyIdV2 returns an upper-case MD5 of the IMEI, Android
 * ID and MAC address, each reduced to a hex-like form and joined by underscores. The final id and
 * each of its three inputs are looked up in the same order: static memory field, CommonUtils
 * phone-id store, file storage, and only then computed. A computed value is written back to the
 * store and the file. File storage reads and deletes a legacy file in a hidden Downloads folder
 * before falling back to SecretSaver, migrating any legacy value it finds.
 */
package org.velreren.context.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.qiyi.baselib.security.MD5Algorithm;
import com.qiyi.baselib.utils.StringBuilderHolder;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.device.DeviceUtil;

import java.io.File;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.io.FileUtils;
import org.velreren.basecore.storage.NoPermissionException;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.CommonUtils;
import org.velreren.context.QyContext;

public class DeviceUtils {

    private final static String TAG = "DEVICE_MD5_QYID";

    private static final String ANDROIDFILE = "android.txt";
    private static final String MACFILE = "mac.txt";
    private static final String IMEIFILE = "imei.txt";
    private static final String MD5QYIDFILE = "md5_qyid.txt";

    private static final String HIDEDIR = ".ids";
    private static final String LINE = "_";

    /**
     * Placeholder for an id that could not be read. It is cached like a real value, so once stored
     * the system API is not asked again.
     */
    private static final String DEFAULT_VALUE = "0";
    private static String mMacAddr = null;

    private static String mIMEI = null;

    private static String mAndroidId;

    private static String mQyidV2 = null;

    /**
     * Per-thread builders for getHexString and getOriginIds, sized 32 and 64 chars.
     */
    private static final ThreadLocal<StringBuilderHolder> getHexStringSb = new ThreadLocal<StringBuilderHolder>() {
        @Override
        protected StringBuilderHolder initialValue() {
            return new StringBuilderHolder(32, "getHexString");
        }
    };

    private static final ThreadLocal<StringBuilderHolder> getOriginIdsSb = new ThreadLocal<StringBuilderHolder>() {
        @Override
        protected StringBuilderHolder initialValue() {
            return new StringBuilderHolder(64, "getOriginIds");
        }
    };

    /**
     * 保存qyid_v2到文件
     */
    public static void saveQyIdV2(final Context context, final String qyid) {
        // Keeps the memory copy upper-cased but persists qyid in its given case, both to the
        // phone-id store under md5_qyid and to the md5_qyid.txt file. Empty input changes nothing.
        if (TextUtils.isEmpty(qyid)) {
            return;
        }

        DebugLog.i(TAG, "saveQyIdV2:", qyid);
        mQyidV2 = qyid.toUpperCase();
        CommonUtils.savePhoneId(context,"md5_qyid", qyid);
        saveStringToFile(context, qyid, MD5QYIDFILE);
    }

    public static void refreshMemoryCache(final String qyid) {
        // Empty input and the placeholder 0 are ignored. Any other value replaces the memory copy
        // as given, without upper-casing and without persisting.
        if (!TextUtils.isEmpty(qyid) && !TextUtils.equals(DEFAULT_VALUE, qyid)) {
            DebugLog.v(TAG, "update qyidv2 from " + mQyidV2 + " to " + qyid);
            mQyidV2 = qyid;
        }
    }

    /**
     * qyid 生成规则为 md5(imei+ANDROID_ID+mac)
     */
    public static String getQyIdV2(final Context context) {
        //先从内存中取
        String result = mQyidV2;
        // A memory hit returns at once, so a value set by refreshMemoryCache comes back in the
        // case it was given.
        if (!TextUtils.isEmpty(result)) {
            DebugLog.i(TAG, "getQyIdV2:from memory...");
            return result;
        }

        //从SharedPreference文件中获取
        result = CommonUtils.getPhoneId(context, "md5_qyid");
        if (!TextUtils.isEmpty(result)) {
            DebugLog.i(TAG, "getQyIdV2:from sp...");
            mQyidV2 = result.toUpperCase();
            return mQyidV2;
        }

        //从本地文件中获取
        result = getStringFromFile(context, MD5QYIDFILE);
        if (!TextUtils.isEmpty(result)) {
            DebugLog.i(TAG, "getQyIdV2:from file...");
            mQyidV2 = result.toUpperCase();
            // A value recovered from file is copied back to the store, so the next lookup without
            // a memory copy stops one step earlier.
            CommonUtils.savePhoneId(context,"md5_qyid", result);
            return mQyidV2;
        }

        //自生成id
        result = generateQyIdBySelf(context);
        DebugLog.i(TAG, "getQyIdV2:generateQyIdBySelf...");

        String endResult = result.toUpperCase();
        //去除结尾的换行
        if (!TextUtils.isEmpty(endResult) && endResult.endsWith("\n")) {
            endResult = endResult.substring(0, endResult.length() - 1);
        }

        DebugLog.i(TAG, "getQyIdV2:", endResult);

        return endResult;
    }

    /**
     * get the ids origin string.<br>
     * format: ids = (imei_androidid_macaddr) to hex + underline
     */
    public static String getOriginIds(Context context) {
        // Unlike generateQyIdBySelf, this reads the IMEI on every API level and returns the joined
        // string without hashing. For IMEI 3530, Android ID ab12 and MAC 02:00 it returns
        // 3530_ab12_02Z00.
        String idImei = getImeiV2(context);
        String idMac = getMacAddrV2(context);
        String idAndroid_id = getAndroidIdV2(context);

        //字符串拼接
        StringBuilder qyId = getOriginIdsSb.get().getStringBuilder();

        if (TextUtils.isEmpty(idImei)) {
            idImei = DEFAULT_VALUE;
        }

        if (TextUtils.isEmpty(idMac)) {
            idMac = DEFAULT_VALUE;
        }

        if (TextUtils.isEmpty(idAndroid_id)) {
            idAndroid_id = DEFAULT_VALUE;
        }

        qyId.append(getHexString(idImei));
        qyId.append(LINE);
        qyId.append(getHexString(idAndroid_id));
        qyId.append(LINE);
        qyId.append(getHexString(idMac));

        return qyId.toString();
    }

    private static String getImeiV2(Context context) {
        // 1、优先通过内存获取
        if (!TextUtils.isEmpty(mIMEI)) {
            DebugLog.v(TAG, "getImeiV2 memory:", mIMEI);
            return mIMEI;
        }

        // 2、通过SharedPreference文件获取
        String result = CommonUtils.getPhoneId(context, "imei");
        if (!TextUtils.isEmpty(result)) {
            mIMEI = result;
            DebugLog.v(TAG, "getImeiV2 sp:", mIMEI);
            return mIMEI;
        }

        // 3、本地系统文件获取
        result = getStringFromFile(context, IMEIFILE);
        if (!TextUtils.isEmpty(result)) {
            mIMEI = result;
            DebugLog.v(TAG, "getImeiV2 sd:", mIMEI);
            return mIMEI;
        }
        // 4、系统API获取
        result = QyContext.getIMEI(context);
        if (TextUtils.isEmpty(result)) {
            result = DEFAULT_VALUE;
        }
        mIMEI = result;

        // 缓存到 SharedPreference
        CommonUtils.savePhoneId(context,"imei", mIMEI);
        // 缓存到系统文件
        saveStringToFile(context, mIMEI, IMEIFILE);

        DebugLog.v(TAG, "getImeiV2 api:", mIMEI);
        return mIMEI;
    }

    private static String getMacAddrV2(Context context) {
        //1:优先通过内存获取
        if (!TextUtils.isEmpty(mMacAddr)) {
            DebugLog.v(TAG, "getMacAddrV2 memory:", mMacAddr);
            return mMacAddr;
        }

        //2:通过SharedPreference文件获取
        String macAddress = CommonUtils.getPhoneId(context, "macaddr");
        if (!TextUtils.isEmpty(macAddress)) {
            mMacAddr = macAddress;
            DebugLog.v(TAG, "getMacAddrV2 sp:", mMacAddr);
            return macAddress;
        }

        //3:本地系统文件中获取
        macAddress = getStringFromFile(context, MACFILE);
        if (!TextUtils.isEmpty(macAddress)) {
            mMacAddr = macAddress;
            DebugLog.v(TAG, "getMacAddrV2 sd:", mMacAddr);
            return mMacAddr;
        }

        //4:系统API获取
        String apiMacAddr = QyContext.getMacAddress(context);

        DebugLog.v(TAG, "apiMacAddr system api:", apiMacAddr);
        // An empty MAC, or one matched by DeviceUtil.FAILMAC.contains, is replaced by 0 before
        // caching, so those failure values never enter the id.
        if (TextUtils.isEmpty(apiMacAddr) || DeviceUtil.FAILMAC.contains(apiMacAddr)) {
            mMacAddr = DEFAULT_VALUE;
        } else {
            mMacAddr = apiMacAddr;
        }
        DebugLog.v(TAG, "getMacAddrV2 api:", mMacAddr);

        // 缓存到 SharedPreferences
        CommonUtils.savePhoneId(context,"macaddr", mMacAddr);
        // 缓存到 SD 卡
        saveStringToFile(context, mMacAddr, MACFILE);

        return mMacAddr;
    }

    private static String getAndroidIdV2(Context context) {
        if (!TextUtils.isEmpty(mAndroidId)) {
            DebugLog.v(TAG, "getAndroidIdV2 memory:", mAndroidId);
            return mAndroidId;
        }

        String result = CommonUtils.getPhoneId(context, "android_id");
        if (!TextUtils.isEmpty(result)) {
            mAndroidId = result;
            DebugLog.v(TAG, "getAndroidIdV2 sp:", mAndroidId);
            return mAndroidId;
        }

        result = getStringFromFile(context, ANDROIDFILE);
        if (!TextUtils.isEmpty(result)) {
            mAndroidId = result;
            DebugLog.v(TAG, "getAndroidIdV2 sd:", mAndroidId);
            return mAndroidId;
        }

        result = getAndroidId(context);

        if (TextUtils.isEmpty(result)) {
            result = DEFAULT_VALUE;
        }

        mAndroidId = result;
        CommonUtils.savePhoneId(context,"android_id", mAndroidId);
        saveStringToFile(context, mAndroidId, ANDROIDFILE);
        DebugLog.v(TAG, "getAndroidIdV2 api:", mAndroidId);

        return mAndroidId;
    }

    private static String getAndroidId(Context context) {
        String result = "";

        try {
            // A SecurityException or a null result becomes an empty string, which getAndroidIdV2
            // then turns into 0.
            result = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (java.lang.SecurityException e) {
            result = "";
        }

        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * 生成新的 md5_qyid
     */
    private static String generateQyIdBySelf(Context context) {
        // From Android M (API 23) the IMEI part is fixed at 0 and getImeiV2 is not called, so on
        // those versions the id depends only on Android ID and MAC.
        String idImei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? DEFAULT_VALUE : getImeiV2(context);
        String idMac = getMacAddrV2(context);
        String idAndroid_id = getAndroidIdV2(context);

        //字符串拼接
        StringBuilder qyId = new StringBuilder();

        if (TextUtils.isEmpty(idImei)) {
            idImei = DEFAULT_VALUE;
        }

        if (TextUtils.isEmpty(idMac)) {
            idMac = DEFAULT_VALUE;
        }

        if (TextUtils.isEmpty(idAndroid_id)) {
            idAndroid_id = DEFAULT_VALUE;
        }

        qyId.append(getHexString(idImei));
        qyId.append(LINE);
        qyId.append(getHexString(idAndroid_id));
        qyId.append(LINE);
        qyId.append(getHexString(idMac));

        // The MD5 of the joined string is persisted and cached through saveQyIdV2 before
        // returning; the caller upper-cases its own copy.
        final String result = MD5Algorithm.md5(qyId.toString());
        saveQyIdV2(context, result);

        return result;
    }

    private static String getHexString(String value) {
        StringBuilder sb = getHexStringSb.get().getStringBuilder();
        char c;
        for (int i = 0; i < value.length(); ++i) {
            c = value.charAt(i);
            // Keeps hex digits of either case and replaces every other char with Z, preserving
            // length: 02:00:00 becomes 02Z00Z00 and 35-AB becomes 35ZAB.
            if ((c < '0' || c > '9') &&
                    (c < 'A' || c > 'F') &&
                    (c < 'a' || c > 'f')) {
                c = 'Z';
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /******************************* 设备标识读写 ********************************/
    private static void saveStringToFile(Context context, String value, String fileName) {
        SecretSaver.saveData(context, fileName, value);
    }

    /**
     * get string from storage .
     */
    private static String getStringFromFile(Context context, String fileName) {
        // Legacy storage wins when it has data. A non-empty legacy value other than 0 is copied
        // into SecretSaver so it outlives the deleted legacy file, a legacy 0 is returned but not
        // copied, and an empty legacy result falls through to SecretSaver.
        String result = getStringFromLegacyFile(context, fileName);
        if (StringUtils.isEmpty(result)) {
            result = SecretSaver.getData(context, fileName);
        } else if (!"0".equals(result)) {
            SecretSaver.saveData(context, fileName, result);
        }
        if(!TextUtils.isEmpty(result)) {
            return result;
        }

        return "";
    }

    /**
     * 从旧的文件中读取，如果读取到数据则删除该文件，之后从 SecretSaver 中读取
     */
    private static String getStringFromLegacyFile(Context context, String fileName) {
        // Reads only with WRITE_EXTERNAL_STORAGE granted; a missing permission, directory or file
        // yields an empty string.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {

            File desRootDir;
            try {
                desRootDir = StorageCheckor.getStoragePublicDir(context, Environment.DIRECTORY_DOWNLOADS);
            } catch (NoPermissionException exception) {

                return "";
            }
            if (desRootDir == null) {
                return "";
            }

            File dir = new File(desRootDir, HIDEDIR);
            if (dir.exists()) {//文件夹存在时
                File desFile = new File(dir, fileName);

                if (desFile.exists()) {//文件存在时
                    String result = FileUtils.fileToString(desFile.getAbsolutePath());
                    // The file is deleted as soon as it has been read, even when its content is
                    // empty, so each legacy value can be read from here only once.
                    desFile.delete();

                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    }
                }
            }
        }
        return "";
    }
}
