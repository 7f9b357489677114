/*
 * Resolves the qyid and three lower-level ids (IMEI, MAC md5, openudid), and caches each of them.
 * Each id is looked up in layers: the static memory field, then shared preferences, then a file on
 * external storage, and finally a platform call. A value found in a lower layer is copied back
 * into the layers above it, so later calls usually stop at memory. File reads go through
 * getStringFromFile, which first takes an unencrypted legacy file under the Download dir and
 * deletes it, and otherwise reads the encrypted copy kept by SecretSaver. The string "0" marks a
 * failed lookup, both when a stored value is checked and as the fallback that convert returns.
 */
package org.velreren.context.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.qiyi.baselib.security.MD5Algorithm;
import com.qiyi.baselib.utils.StringUtils;

import java.io.File;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.io.FileUtils;
import org.velreren.basecore.storage.NoPermissionException;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.CommonUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;
import org.velreren.video.DeviceId;

/**
 * Reads and caches device ids (qyid, imei, mac md5, openudid) from memory, sp and sdcard files.
 */
public class QyIdUtils {
    private static final String TAG = "QyIdUtils";

    // legacy hidden dir under the public Download dir
    private static final String HIDEDIR = ".ids";
    /**
     * These file names are also the SecretSaver keys, so each encrypted file is named after the
     * MD5 of one of these strings.
     */
    private static final String MACFILE = "md5_mac_v1x.txt";
    private static final String IMEIFILE = "imei_v1.txt";
    private static final String OPENUDIDFILE = "openudid_v1.txt";
    private static final String QYIDFILE = "qyid_v1.txt";

    /**
     * Failure sentinel: saveQiyiId refuses to store it, and convert returns it in place of an
     * empty result.
     */
    private static final String DEFAULT_VALUE = "0";
    /**
     * Process-wide caches shared by every caller; an empty string means that layer has not been
     * loaded yet.
     */
    private static String mQyid = "";
    private static String mIMEI = "";
    private static String mMacAddrMD5 = "";
    private static String mOpenUDID = "";

    private static final boolean USE_BIQID = true;

    /**
     * Empty or "0" ids are dropped, so this path never stores the sentinel; otherwise memory, the
     * "qyid_v1" preference and the encrypted file are all updated.
     */
    private static void saveQiyiId(Context context, String qyid) {
        if (StringUtils.isEmpty(qyid) || TextUtils.equals(DEFAULT_VALUE, qyid)) {
            return;
        }
        mQyid = qyid;
        // save to sharedpreference
        CommonUtils.savePhoneId(context, "qyid_v1", qyid);
        // save to sdcard
        saveStringToFile(context, qyid, QYIDFILE);
        DebugLog.v(TAG, "saveQiyiId: ", qyid);
    }

    /**
     * Only the memory cache changes; the preference and file keep the earlier id, and this method
     * does not write them.
     */
    public static void refreshMemoryCache(String newId) {
        if (!TextUtils.isEmpty(newId) && !TextUtils.equals("0", newId)) {
            DebugLog.v(TAG, "update qyid from " + mQyid + " to " + newId);
            mQyid = newId;
        }
    }

    /**
     * 得到qyid：依次读取内存、新sp、老sp、sdcard文件，都没有时使用 DeviceId.getBaseIQID 并保存
     */
    public static String getQiyiId(Context context) {
        //memory
        if (!TextUtils.isEmpty(mQyid)) {
            DebugLog.v(TAG, "getQiyiId:from memory: ", mQyid);
            return mQyid;
        }

        //sp of new
        String id = CommonUtils.getPhoneId(context, "qyid_v1");
        // A stored "0" is treated like a missing value and falls through to the next layer.
        if (!TextUtils.isEmpty(id) && !TextUtils.equals(DEFAULT_VALUE, id)) {
            DebugLog.v(TAG, "getQiyiId:from new sp file: ", id);
            mQyid = id;
            return id;
        }

        //sp of old
        id = SharedPreferencesFactory.get(context, "QIYI_QIYIID", "");
        // A hit in the older preference store is cached in memory but not copied to the "qyid_v1"
        // key.
        if (!TextUtils.isEmpty(id) && !TextUtils.equals(DEFAULT_VALUE, id)) {
            DebugLog.v(TAG, "getQiyiId:from old sp file: ", id);
            mQyid = id;
            return id;
        }

        //file
        id = getStringFromFile(context, QYIDFILE);
        if (!TextUtils.isEmpty(id) && !TextUtils.equals(DEFAULT_VALUE, id)) {
            DebugLog.v(TAG, "getQiyiId:from sdcard file: ", id);
            // 写入 SP
            CommonUtils.savePhoneId(context, "qyid_v1", id);
            mQyid = id;
            return id;
        }

        //兜底方案
        id = DeviceId.getBaseIQID(context);
        // Last resort. If getBaseIQID returns an empty or "0" value, it is still returned, but
        // saveQiyiId caches nothing, so the next call walks the whole chain again.
        saveQiyiId(context, id);

        DebugLog.v(TAG, "getQiyiId: use iqsdk biqid");
        return id;
    }

    /**
     * Does not regenerate anything; it returns whatever getQiyiId resolves.
     */
    @Deprecated
    public static String reGenerateQyId(Context context) {
        return getQiyiId(context);
    }

    /**
     * @param context
     * @return Id for ad module
     * @deprecated {@link #getQiyiId(Context)}
     */
    @Deprecated
    public static String getQiyiIdForAd(Context context) {
        return getQiyiId(context);
    }

    /*
     * 生成规则：
     * IMEI || mac md5 || open udid，先读本地数据，再读系统接口
     */
    private static String generateQyIdBySelf(Context context) {
        // Priority is IMEI (passed through StringUtils.encoding), then MAC md5, then openudid. The
        // first pass uses stored values only, and the second pass forces platform calls.
        String id;

        //read local data
        String imeiv1 = getImeiV1(context, true, false);
        // With hasDefault false, a failed lookup still comes back as "0" through convert, so the
        // "0" check is what detects the failure.
        if (!TextUtils.isEmpty(imeiv1) && !TextUtils.equals(DEFAULT_VALUE, imeiv1)) {
            id = StringUtils.encoding(imeiv1);
            DebugLog.v(TAG, "generateQyIdBySelf: imei=", imeiv1);
        } else {
            String macmd5 = getMacAddrMd5V1(context, true, false);
            if (!TextUtils.isEmpty(macmd5) && !TextUtils.equals(DEFAULT_VALUE, macmd5)) {
                // The MAC md5 is used as it is, without the encoding step applied to the IMEI.
                id = macmd5;
                DebugLog.v(TAG, "genearateQyIdBySelf: mac address=", macmd5);
            } else {
                String openudid = getOpenUDIDV1(context, true);
                // getOpenUDIDV1 returns "" rather than "0" on failure, which the format check
                // below also rejects.
                id = openudid;
                DebugLog.v(TAG, "genearateQyIdBySelf: openudid=", openudid);
            }
        }

        // save if is correct format
        if (!TextUtils.isEmpty(id) && !TextUtils.equals(DEFAULT_VALUE, id)) {
            // A stored hit is saved as the qyid and returned before any platform API is queried.
            saveQiyiId(context, id);
            return id;
        }

        //read from platform
        String imei = getImeiV1(context, false, false);
        if (!TextUtils.isEmpty(imei) && !TextUtils.equals(DEFAULT_VALUE, imei)) {
            id = StringUtils.encoding(imei);
            DebugLog.v(TAG, "generateQyIdBySelf from api: imei=", imei);
        } else {
            String mac = getMacAddrMd5V1(context, false, false);
            if (!TextUtils.isEmpty(mac) && !TextUtils.equals(DEFAULT_VALUE, mac)) {
                id = mac;
                DebugLog.v(TAG, "genearateQyIdBySelf from api: mac address=", mac);
            } else {
                String openudid = getOpenUDIDV1(context, false);
                id = openudid;
                DebugLog.v(TAG, "genearateQyIdBySelf from api: openudid=", openudid);
            }
        }

        // save if is correct format
        if (!TextUtils.isEmpty(id) && !TextUtils.equals(DEFAULT_VALUE, id)) {
            saveQiyiId(context, id);
        }

        // If every source fails, id is the "" returned by getOpenUDIDV1, and it is returned
        // without being saved.
        return id;
    }

    public static String getImeiV1(Context context) {
        // Because hasDefault is true, a failed platform lookup stores "0" in memory, preferences
        // and file; later calls then return "0" from memory without asking the platform again.
        return getImeiV1(context, true, true);
    }

    /**
     * 获取 IMEI-V1
     * return "0" when failed
     */
    private static String getImeiV1(Context context, boolean useLocalIfExists, boolean hasDefault) {

        //use local data
        if (useLocalIfExists) {
            // Memory is checked only for emptiness, so a cached "0" is returned as "0".
            if (!TextUtils.isEmpty(mIMEI)) {
                DebugLog.v(TAG, "getImeiV1 from memory:", mIMEI);
                return convert(mIMEI);
            }

            //local
            String sp = CommonUtils.getPhoneId(context, "imei_v1");
            if (!TextUtils.isEmpty(sp)) {
                mIMEI = sp;
                DebugLog.v(TAG, "getImeiV1 from sp:", mIMEI);
                return convert(mIMEI);
            }

            sp = getStringFromFile(context, IMEIFILE);
            if (!TextUtils.isEmpty(sp)) {
                // A file hit is copied back into preferences, and into memory on the next line.
                CommonUtils.savePhoneId(context, "imei_v1", sp);
                mIMEI = sp;
                DebugLog.v(TAG, "getImeiV1 from sdcard: ", mIMEI);
                return convert(mIMEI);
            }
        }

        //from platform
        String imei = QyContext.getIMEI(context);
        DebugLog.v(TAG, "getImeiV1 from system api: ", imei);
        // hasDefault only decides whether a failed lookup is persisted as "0"; the return value is
        // "0" either way because of convert.
        if (TextUtils.isEmpty(imei) && hasDefault) {
            imei = DEFAULT_VALUE;
        }

        //save to local
        if (!TextUtils.isEmpty(imei)) {
            mIMEI = imei;
            CommonUtils.savePhoneId(context, "imei_v1", imei);
            saveStringToFile(context, imei, IMEIFILE);
        }

        return convert(imei);
    }

    public static String getMacAddrMd5V1(Context context) {
        return getMacAddrMd5V1(context, true, true);
    }

    /**
     * 获取 Mac 的 md5 值
     * return "0" if failed
     */
    private static String getMacAddrMd5V1(Context context, boolean useLocalIfExists, boolean hasDefault) {
        // Declared outside the branch because the file-read result can still be in it when the
        // platform path runs.
        String macmd5 = "";

        //read from local
        if (useLocalIfExists) {
            //memory cache
            if (!TextUtils.isEmpty(mMacAddrMD5)) {
                DebugLog.v(TAG, "getMacAddrMd5V1 from memory:", mMacAddrMD5);
                return convert(mMacAddrMD5);
            }

            //sp
            String sp = CommonUtils.getPhoneId(context, "md5_mac_v1x");
            if (!TextUtils.isEmpty(sp)) {
                mMacAddrMD5 = sp;
                DebugLog.v(TAG, "getMacAddrMd5V1 from sp:", mMacAddrMD5);
                return convert(mMacAddrMD5);
            }

            //sdcard file
            macmd5 = getStringFromFile(context, MACFILE);
            if (!TextUtils.isEmpty(macmd5)) {
                CommonUtils.savePhoneId(context, "md5_mac_v1x", macmd5);
                mMacAddrMD5 = macmd5;
                DebugLog.v(TAG, "getMacAddrMd5V1 from sdcard: ", mMacAddrMD5);
                return convert(mMacAddrMD5);
            }
        }

        //read from platform
        String macaddr = QyContext.getMacAddress(context);
        // Normalises the address before hashing by removing dashes, colons and spaces and
        // upper-casing it. For example, "0a:1b:2c:3d:4e:5f" becomes "0A1B2C3D4E5F".
        String mAC = macaddr.replaceAll("-", "");
        mAC = mAC.replaceAll(":", "");
        mAC = mAC.replaceAll(" ", "");
        mAC = mAC.toUpperCase();
        // An empty normalised address skips hashing, and macmd5 keeps its earlier value, which is
        // empty at this point.
        if (!TextUtils.isEmpty(mAC)) {
            macmd5 = MD5Algorithm.md5(mAC);
        }

        DebugLog.v(TAG, "getMacAddrMd5V1 from api: macAddr=", macaddr, ", md5 value=", macmd5);
        // Same rule as the IMEI: with hasDefault the failure is cached as "0".
        if (TextUtils.isEmpty(macmd5) && hasDefault) {
            macmd5 = DEFAULT_VALUE;
        }

        //write to local
        if (!TextUtils.isEmpty(macmd5)) {
            mMacAddrMD5 = macmd5;
            CommonUtils.savePhoneId(context, "md5_mac_v1x", mMacAddrMD5);
            saveStringToFile(context, mMacAddrMD5, MACFILE);
        }

        return convert(macmd5);
    }

    public static String getOpenUDIDV1(Context context) {
        return getOpenUDIDV1(context, true);
    }

    /**
     * 获取 OpenUDID
     * return "" if failed
     */
    private static String getOpenUDIDV1(Context context, boolean useLocalIfExists) {

        // Unlike the IMEI and MAC lookups, failure gives "" and is never persisted, because there
        // is no hasDefault option.
        String result = "";
        if (useLocalIfExists) {
            //from memory
            if (!TextUtils.isEmpty(mOpenUDID)) {
                DebugLog.v(TAG, "getOpenUDIDV1 from memory:", mOpenUDID);
                return convert(mOpenUDID);
            }

            //from preference
            String fromSP = CommonUtils.getPhoneId(context, "openudid_v1");
            if (!TextUtils.isEmpty(fromSP)) {
                mOpenUDID = fromSP;
                DebugLog.v(TAG, "getOpenUDIDV1 from sp:", mOpenUDID);
                return convert(mOpenUDID);
            }

            //from save file in sdcard
            String fromSDCard = getStringFromFile(context, OPENUDIDFILE);
            if (!TextUtils.isEmpty(fromSDCard)) {
                CommonUtils.savePhoneId(context, "openudid_v1", fromSDCard);
                mOpenUDID = fromSDCard;
                DebugLog.v(TAG, "getOpenUDIDV1 from sdcard: ", mOpenUDID);
                return convert(mOpenUDID);
            }
        }

        //get from platform
        result = QyContext.getOpenUDID(context);
        DebugLog.v(TAG, "getOpenUDIDV1 from api: ", result);

        // Only a non-empty platform value is cached in memory, preferences and the encrypted file.
        if (!TextUtils.isEmpty(result)) {
            mOpenUDID = result;
            CommonUtils.savePhoneId(context, "openudid_v1", mOpenUDID);
            saveStringToFile(context, mOpenUDID, OPENUDIDFILE);
        }else{
            // Makes the result "" whenever the platform gives an empty value, including null.
            result = "";
        }

        return result;
    }

    /**
     * Maps empty input to the "0" sentinel and passes everything else through; "" becomes "0" and
     * "abc" stays "abc".
     */
    private static String convert(String str) {
        if (StringUtils.isEmpty(str) || "0".equals(str)) {
            return DEFAULT_VALUE;
        } else {
            return str;
        }
    }


    private static void saveStringToFile(Context context, String value, String fileName) {
        // The file name doubles as the SecretSaver key.
        SecretSaver.saveData(context, fileName, value);
    }

    /**
     * Reads the legacy file first; reading it also deletes it. If it held a value other than "0"
     * after trimming, that value is copied into encrypted storage so it survives the deletion. A
     * legacy "0" is returned but not migrated.
     */
    private static String getStringFromFile(Context context, String fileName) {
        // 1. first read from legacy file path
        String propFromFile = getStringFromLegacyFile(context, fileName);
        // 2. if failed, use secret file
        if (StringUtils.isEmpty(propFromFile)) {
            // Used only when the legacy file gave nothing.
            propFromFile = SecretSaver.getData(context, fileName);
        } else if (!"0".equals(propFromFile.trim())) {
            // write to secret key if read from legacy file
            SecretSaver.saveData(context, fileName, propFromFile);
        }
        if (!TextUtils.isEmpty(propFromFile)) {
            return propFromFile;
        }
        // Both sources empty gives "".
        return "";
    }

    //没有SD卡权限的时候不读取缓存数据；读取到旧的缓存文件后将其删除
    private static String getStringFromLegacyFile(Context context, String fileName) {
        // Without the WRITE_EXTERNAL_STORAGE permission the legacy file is not read at all.
        boolean isExternalStorage = ContextCompat
                .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (isExternalStorage) {
            File cacheDir;
            try {
                // A NoPermissionException from the storage lookup, or a null directory, gives "".
                cacheDir = StorageCheckor.getStoragePublicDir(context, Environment.DIRECTORY_DOWNLOADS);
            } catch (NoPermissionException e) {
                return "";
            }
            if (null == cacheDir) {
                return "";
            }
            File hideDir = new File(cacheDir, HIDEDIR);
            if (hideDir.exists()){
                File hideFile = new File(hideDir, fileName);
                if (hideFile.exists()){
                    String data = FileUtils.fileToString(hideFile.getAbsolutePath());
                    // The file is deleted right after the read whatever its content, so each
                    // legacy value can be read at most once.
                    hideFile.delete();
                    if (!TextUtils.isEmpty(data)) {
                        return data;
                    }
                }
            }
        }
        return "";
    }
}
