/*
 * Stores and reads short string values as encrypted files in a hidden directory under the public
 * Download directory. Both methods need WRITE_EXTERNAL_STORAGE and a resolvable directory; without
 * them saveData does nothing and getData returns "". Each key maps to one file named by the MD5 of
 * the key plus ".cfg", so different keys use different files and saving under the same key
 * overwrites.
 */
package org.velreren.context.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.qiyi.baselib.security.AESAlgorithm;
import com.qiyi.baselib.security.MD5Algorithm;

import java.io.File;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.io.FileUtils;
import org.velreren.basecore.storage.NoPermissionException;
import org.velreren.basecore.storage.StorageCheckor;

/**
 * Save secret data to sdcard with AES encryption.
 */
public class SecretSaver {

    private static final String TAG = "SecretSaver";

    // path: <public Download dir>/.secIds
    private static final String SEC_DIR = ".secIds";

    /**
     *
     * @param context
     * @param key 写入密文文件的key,防止不同数据写入同一文件
     * @param data 写入的内容
     *
     * 需要writeExternalStorage权限；文件名为 key 的 MD5，内容经过 AES加密
     *
     */
    public static void saveData(Context context, String key, String data){
        // An empty key or empty data is ignored, so an existing file cannot be cleared through
        // this method.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return;
        }

        boolean hasPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {

            File cacheDir;

            try {
                // A NoPermissionException or a null directory ends the save silently.
                cacheDir = StorageCheckor.getStoragePublicDir(context, Environment.DIRECTORY_DOWNLOADS);
            } catch (NoPermissionException e) {
                return;
            }

            if (null == cacheDir) {
                return;
            }

            File secDir = new File(cacheDir, SEC_DIR);
            if (!secDir.exists()) {
                // Creates the hidden directory, with its parents, on first use.
                secDir.mkdirs();
            }

            //save data to secret file
            DebugLog.v(TAG, "save data key: " + key + ", value: " + data + " to sdcard with AES encrypt");
            String encodedCipher = AESAlgorithm.encrypt(data);
            // An empty ciphertext writes nothing and leaves any older file for this key in place.
            if (!TextUtils.isEmpty(encodedCipher)) {
                //write secret data to file with key
                String secFile = MD5Algorithm.md5(key) + ".cfg";
                File secretFile = new File(secDir,secFile);

                FileUtils.string2File(encodedCipher, secretFile.getAbsolutePath());

            }
        }
    }

    public static String getData(Context context,String key){
        if(TextUtils.isEmpty(key)){
            return "";
        }

        boolean hasPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            File cacheDir;

            try {
                cacheDir = StorageCheckor.getStoragePublicDir(context, Environment.DIRECTORY_DOWNLOADS);
            } catch (NoPermissionException e) {
                return "";
            }

            if (null == cacheDir) {
                return "";
            }

            DebugLog.v(TAG, "get data key: " + key + " from sdcard with AES decrypt");
            File secDir = new File(cacheDir, SEC_DIR);
            // If the directory is missing, nothing has been saved yet and the result is "".
            if (secDir.exists()) {
                String fileName = MD5Algorithm.md5(key) + ".cfg";
                File hideFile = new File(secDir, fileName);
                String  dataFromFile = FileUtils.fileToString(hideFile.getAbsolutePath());

                // Decrypts only non-empty content; an empty decryption result then falls through
                // to "".
                if(!TextUtils.isEmpty(dataFromFile)){
                    dataFromFile = AESAlgorithm.decrypt(dataFromFile);
                }
                if (!TextUtils.isEmpty(dataFromFile)) {
                    DebugLog.v(TAG, "get data key: " + key + ", value: " + dataFromFile + " from sdcard with AES decrypt");
                    return dataFromFile;
                }

            }
        }

        return "";
    }
}
