/*
 * Indexes resource keys to files inside downloaded resource patches under a "cloud_res" directory
 * and resolves those keys to absolute paths. One lazily created shared instance holds the root
 * path and a concurrent map. A scan method must run first. Scanning walks a directory tree, parses
 * each file named "config" and adds its "hight_pri" entries to the map. getResFilePath only reads
 * the map and returns an empty string for unknown keys.
 */
package org.velreren.context.cloudres;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.io.FileUtils;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.context.QyContext;

public class CloudResPatchManager {
    public static final String TAG = "CloudResPatchManager";
    private static final String RES_FILE_DIR = "cloud_res";
    private String all_img_root_dir = "";
    /**
     * Values are root-relative paths such as "p1/img/a.png"; a later put for the same key
     * overwrites the earlier one, and nothing here removes entries.
     */
    private Map<String, String> cloudResMap = new ConcurrentHashMap<>();
    private static volatile CloudResPatchManager mInstance;

    private CloudResPatchManager() {
        all_img_root_dir = getRootDir(QyContext.getAppContext());
    }

    public static CloudResPatchManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (CloudResPatchManager.class) {
            if (mInstance == null) {
                DebugLog.d(TAG, "mInstance = null");
                mInstance = new CloudResPatchManager();
            }
        }
        return mInstance;
    }

    public String getResFilePath(String resName) {
        DebugLog.log(TAG, "MAP SIZE:" + cloudResMap.size());
        if (TextUtils.isEmpty(resName)) {
            return "";
        }
        // Example: "logo" mapped to "p1/img/logo.png" yields "<root>/p1/img/logo.png"; whether
        // that file exists is not checked.
        if (cloudResMap.containsKey(resName)) {
            return all_img_root_dir + File.separator + cloudResMap.get(resName);
        }
        return "";
    }

    public void initConfig(Context ctx) {
        getConfigFiles(getRootDir(ctx));
    }

    /**
     * Adds or overwrites only this patch's keys; entries from other patches stay in the map.
     */
    public void getConfigFilesById(String patchId) {
    	getConfigFiles(all_img_root_dir + File.separator + patchId);
    }
    
    public void getConfigFiles() {
        getConfigFiles(all_img_root_dir);
    }
    
    /**
     * Builds the "<root>/<patchId>.zip" path without creating or checking the file.
     */
    public String getFilePath(String patchId, Context ctx) {
        return new File(getRootDir(ctx), patchId + ".zip").getAbsolutePath();
    }

    /**
     * Reads every "config" file below the given directory and maps each
     * resource key to "patchDir/relativePath".
     */
    private void getConfigFiles(String path) {
        DebugLog.log(TAG, "getConfigFiles: " + path);
        for (String f : getConfigFilepath(path)) {
            DebugLog.log(TAG, "config file: " + f);
            File file = new File(f);
            // For "<root>/p1/res/config" the patch id is "p1", the name of the config file's
            // grandparent directory.
            String path_id = file.getParentFile().getParentFile().getName();
            String jsonText = FileUtils.fileToString(f);
            try {
                Iterator<String> localIterator;
                // A JSONException from malformed text, or from a missing or non-object
                // "hight_pri", skips this file only, and the loop moves on to the next config
                // file.
                JSONObject obj = new JSONObject(jsonText).getJSONObject("hight_pri");
                for (localIterator = obj.keys(); localIterator.hasNext(); ) {
                    String key = localIterator.next();
                    String path_str = path_id + File.separator + obj.getString(key);
                    cloudResMap.put(key, path_str);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getRootDir(Context context) {
        return StorageCheckor.getInternalDataFilesDir(context, RES_FILE_DIR).getAbsolutePath();
    }

    private LinkedList<String> getConfigFilepath(String filePath) {
        LinkedList<String> list = new LinkedList<>();
        resuceConfigFiles(new File(filePath), list);
        return list;
    }

    private void resuceConfigFiles(File file, LinkedList<String> list) {
        // Walks directories depth-first and collects files named exactly "config" in listFiles
        // order, which also decides which duplicate key wins.
        if (file != null && file.exists() && !file.isFile() && file.listFiles() != null) {
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    resuceConfigFiles(f, list);
                } else if (f.getName().equals("config")) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
    }
}
