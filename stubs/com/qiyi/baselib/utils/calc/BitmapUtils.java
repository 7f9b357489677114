package com.qiyi.baselib.utils.calc;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the maker's baselib BitmapUtils: writes a bitmap to a file as JPEG.
 */
public class BitmapUtils {

    /** false when the file cannot be written. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
