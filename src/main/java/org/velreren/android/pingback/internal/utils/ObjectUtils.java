/*
 * object2ByteArray writes one object through an ObjectOutputStream into an in-memory buffer, and
 * byteArray2Object reads such bytes back into an object. Both log errors to PingbackLog under TAG
 * before returning null, and both close their stream through IOUtils.closeQuietly whatever the
 * outcome.
 */
package org.velreren.android.pingback.internal.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * Java serialization to and from bytes, for the stored pingback blobs; failures give null.
 */
public final class ObjectUtils {
    private static final String TAG = "PingbackManager.ObjectUtils";

    private ObjectUtils() {
    }

    public static byte[] object2ByteArray(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // flush pushes ObjectOutputStream's buffered block data into bytes; without it
            // toByteArray could return a truncated stream.
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            PingbackLog.e(TAG, e);
            return null;
        } finally {
            // Runs on both the return and the error path; out is still null when the constructor
            // threw, which closeQuietly ignores.
            IOUtils.closeQuietly(out);
        }
    }

    public static Object byteArray2Object(byte[] data) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            return in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            PingbackLog.e(TAG, e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
