package org.velreren.basecore.io;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Whole-file text reads and writes in UTF-8; files shared with other apps.
 */
public class FileUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The file's text, "" when it is missing or unreadable. */
    public static String fileToString(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Replaces the file's content with data; false when it cannot be written. */
    public static boolean string2File(String data, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A content Uri of the file for other apps (the app's FileProvider, "<package>.fileprovider",
     * paths in res/xml/file_paths.xml).
     */
    public static Uri getFileProviderUriFormPathName(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }
}
