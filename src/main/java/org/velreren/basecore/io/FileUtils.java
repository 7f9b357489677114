package org.velreren.basecore.io;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Whole-file text reads and writes in UTF-8.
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
}
