/*
 * Reads and writes text files for the library. Plain text is read with readFile. Gzip data is read
 * either from a path or from an app asset, and both routes go through readGzipStream. writeFile
 * replaces a file's contents with a string. I/O errors are logged and never thrown: readFile
 * returns "", the gzip readers return null and writeFile returns false.
 */
package org.velreren.android.pingback.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;

import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.IOUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Chunk size, in chars, that readers and writers copy per iteration.
     */
    private static final int BUF_SIZE = 4096;

    private FileUtils() {

    }

    /**
     * Decodes with the platform default charset. fileContent is assigned only after the whole copy
     * loop, so a read error part-way returns "" rather than partial text.
     */
    public static String readFile(File file) {
        String fileContent = "";
        if (file == null || !file.exists()) {
            return fileContent;
        }
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        StringWriter writer = null;

        try {
            writer = new StringWriter();
            inputStream = new FileInputStream(file);
            reader = new InputStreamReader(inputStream);
            char[] buffer = new char[BUF_SIZE];
            int n;
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }

            fileContent = writer.toString();
        } catch (IOException e) {
            PingbackLog.w(TAG, e);
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(inputStream);
        }
        return fileContent;
    }

    /**
     * Returns null when the path cannot be opened or when decompression fails inside
     * readGzipStream.
     */
    @Nullable
    public static String readGzip(String filePath) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            return readGzipStream(inputStream);

        } catch (IOException e) {
            PingbackLog.w(TAG, e);
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Same as readGzip, but the stream comes from the APK's assets by file name. The caller must
     * pass a non-null context.
     */
    @Nullable
    public static String readGzipFromAssets(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            return readGzipStream(inputStream);

        } catch (IOException e) {
            PingbackLog.w(TAG, e);
            return null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Closing the GZIPInputStream also closes the caller's stream. The caller's later closeQuietly
     * is then a second, harmless close. The timing log runs only when PingbackLog.isDebug() is
     * true.
     */
    private static String readGzipStream(@NonNull InputStream fileInputStream) {
        long startTime = PingbackLog.isDebug() ? System.nanoTime() : 0L;
        String result = null;

        GZIPInputStream inputStream = null;
        InputStreamReader reader = null;
        StringWriter writer = null;

        try {
            inputStream = new GZIPInputStream(fileInputStream);
            reader = new InputStreamReader(inputStream);
            writer = new StringWriter();

            char[] buffer = new char[BUF_SIZE];
            int n = -1;
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }

            result = writer.toString();

            if (PingbackLog.isDebug()) {
                long costTime = System.nanoTime() - startTime;
                PingbackLog.v(TAG, "Unzip from assets costs  :", costTime);
            }

        } catch (IOException e) {
            PingbackLog.w(TAG, e);
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(writer);
        }

        return result;
    }

    public static boolean writeFile(String data, File file) {
        if (data == null || file == null) {
            return false;
        }


        BufferedReader reader = null;
        BufferedWriter writer = null;
        FileWriter fileWriter = null;
        try {
            // Missing parent directories are created first, so writing to a new nested path works.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) file.createNewFile();
            // FileWriter truncates an existing file, so the old contents are replaced, not
            // appended to.
            fileWriter = new FileWriter(file);

            reader = new BufferedReader(new StringReader(data));
            writer = new BufferedWriter(fileWriter);
            char[] buffer = new char[BUF_SIZE];
            int readCount = -1;
            while ((readCount = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, readCount);
            }

            // The flush pushes buffered chars to the file before the finally block closes it. True
            // is returned only if no IOException occurred.
            writer.flush();

        } catch (IOException e) {
            PingbackLog.w(TAG, e);
            return false;
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(fileWriter);
        }

        return true;
    }
}
