package com.iqiyi.iqibai.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.velreren.basecore.io.FileUtils;

public class FileUriUtil {
    /** The folder APKs are downloaded to: download/ in the app's external files (internal if absent). */
    public static File getDownLoadPath(Context context) {
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), "download");
        dir.mkdirs();
        return dir;
    }

    public static Uri getUriForFile(Context context, File file) {
        // res/xml/file_paths.xml shares the download folder under the app's ".fileprovider"
        return FileUtils.getFileProviderUriFormPathName(context, file.getPath());
    }

    /**
     * Deletes what a folder holds, and the folder (or file) itself when deleteThisPath is set.
     */
    public static void deleteFolderFile(File file, boolean deleteThisPath) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child, true);
            }
        }
        if (deleteThisPath && file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /**
     * Deletes the files in dir last changed more than deltTime ms ago; false if one stays.
     */
    public static boolean deleteFileAllBeforeDelt(File dir, long deltTime) {
        boolean ok = true;
        long cutoff = System.currentTimeMillis() - deltTime;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.lastModified() < cutoff) {
                    try {
                        deleteFolderFile(f, true);
                    } catch (IOException e) {
                        ok = false;
                    }
                }
            }
        }
        return ok;
    }
}
