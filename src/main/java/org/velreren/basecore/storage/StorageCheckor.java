package org.velreren.basecore.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * Hands out the app's storage directories.
 */
public class StorageCheckor {

    /** The public directory of the given type (e.g. Environment.DIRECTORY_DOWNLOADS) on shared storage. */
    public static File getStoragePublicDir(Context context, String dirType) throws NoPermissionException {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new NoPermissionException("WRITE_EXTERNAL_STORAGE not granted");
        }
        return Environment.getExternalStoragePublicDirectory(dirType);
    }

    /** files/subDir in the app's internal storage, created when missing. */
    public static File getInternalDataFilesDir(Context context, String subDir) {
        File dir = new File(context.getFilesDir(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** cache/subDir in the app's internal storage, created when missing. */
    public static File getInternalDataCacheDir(Context context, String subDir) {
        File dir = new File(context.getCacheDir(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
