/*
 * Stores each cache entry in its own file under the root directory, named from the hashes of the
 * key's two halves. File sizes are tracked in an access-ordered map with a running total.
 * initialize seeds that map from the files already on disk, so size accounting is right only after
 * it runs. put writes a fixed binary layout (magic, key, etag, six long fields, headers,
 * multi-headers, body) and get reads it back in the same order, so the two must change together.
 * After each successful put, files are deleted from the least recently used end until the total
 * fits maxBytes, skipping the files of HttpManager's permanent keys.
 */
package org.velreren.net.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;

/**
 * Keeps each entry in its own file under a root directory. When the files pass maxBytes, the least
 * recently used ones are deleted, except those of HttpManager's permanent cache keys.
 */
public class DiskBasedCache implements Cache {

    /**
     * Written first in each file; a file that starts with any other value is treated as a miss.
     */
    private static final int MAGIC = 0x20200301;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File mRootDirectory;
    private final int mMaxBytes;
    /**
     * File name to file size, in access order.
     */
    private final LinkedHashMap<String, Long> mSizes = new LinkedHashMap<>(16, .75f, true);
    /**
     * The sum of the sizes in mSizes, kept in step by putSize and removeSize.
     */
    private long mTotalSize = 0;

    public DiskBasedCache(File rootDirectory, int maxBytes) {
        mRootDirectory = rootDirectory;
        mMaxBytes = maxBytes;
    }

    @Override
    public synchronized void initialize() {
        File[] files = mRootDirectory.listFiles();
        // listFiles gives null when the directory does not exist or cannot be listed; the
        // directory is then created and the cache starts empty.
        if (files == null) {
            if (!mRootDirectory.mkdirs()) {
                HttpLog.e("Unable to create cache dir %s", mRootDirectory.getAbsolutePath());
            }
            return;
        }
        for (File file : files) {
            putSize(file.getName(), file.length());
        }
    }

    @Override
    public Entry get(String key) {
        return get(key, false);
    }

    @Override
    public synchronized Entry get(String key, boolean stringMode) {
        File file = getFileForKey(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // The stored key is checked because different keys can hash to the same file name. A
            // mismatch returns a miss and leaves the other key's file in place.
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            entry.etag = in.readBoolean() ? in.readUTF() : null;
            entry.lastModified = in.readLong();
            entry.serverDate = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            entry.cacheTime = in.readLong();
            entry.contentLength = in.readLong();
            // Each count read here is the size put wrote, so the loop reads exactly that many
            // header pairs.
            for (int i = in.readInt(); i > 0; i--) {
                entry.responseHeaders.put(in.readUTF(), in.readUTF());
            }
            // A count of -1 means the entry had no multi-header map, so multiHeaders stays null
            // rather than empty.
            int multiCount = in.readInt();
            if (multiCount >= 0) {
                entry.multiHeaders = new HashMap<>();
                for (int i = 0; i < multiCount; i++) {
                    String name = in.readUTF();
                    List<String> values = new ArrayList<>();
                    for (int j = in.readInt(); j > 0; j--) {
                        values.add(in.readUTF());
                    }
                    entry.multiHeaders.put(name, values);
                }
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            // The stored bytes are the same in both modes, so an entry put as bytes can be read as
            // UTF-8 text, and the reverse.
            if (stringMode) {
                entry.stringData = new String(data, UTF_8);
            } else {
                entry.data = data;
            }
            // The lookup marks the file as most recently used in the access-ordered map, which
            // pushes it later in the pruning order.
            mSizes.get(file.getName());
            return entry;
        } catch (IOException e) {
            HttpLog.d("cache read %s failed: %s", file.getAbsolutePath(), e);
            // A truncated or unreadable file is deleted and its size forgotten, which turns the
            // failure into a miss.
            remove(key);
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        File file = getFileForKey(key);
        DataOutputStream out = null;
        try {
            // Recreates the directory in case it was removed after initialize.
            mRootDirectory.mkdirs();
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeBoolean(entry.etag != null);
            if (entry.etag != null) {
                out.writeUTF(entry.etag);
            }
            out.writeLong(entry.lastModified);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            out.writeLong(entry.cacheTime);
            out.writeLong(entry.contentLength);
            Map<String, String> headers = entry.responseHeaders != null ? entry.responseHeaders : new HashMap<String, String>();
            out.writeInt(headers.size());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue());
            }
            out.writeInt(entry.multiHeaders != null ? entry.multiHeaders.size() : -1);
            if (entry.multiHeaders != null) {
                for (Map.Entry<String, List<String>> header : entry.multiHeaders.entrySet()) {
                    out.writeUTF(header.getKey());
                    out.writeInt(header.getValue().size());
                    for (String value : header.getValue()) {
                        out.writeUTF(value);
                    }
                }
            }
            // Bytes take precedence over text when both are set; with neither, an empty body is
            // stored.
            byte[] data = entry.data != null ? entry.data
                    : (entry.stringData != null ? entry.stringData.getBytes(UTF_8) : new byte[0]);
            out.writeInt(data.length);
            out.write(data);
            // Closed before measuring, so the file length includes the buffered bytes.
            out.close();
            // Replaces any size already recorded for this file, so an overwritten entry is not
            // counted twice.
            putSize(file.getName(), file.length());
            pruneIfNeeded();
        } catch (IOException e) {
            HttpLog.e("cache write %s failed: %s", file.getAbsolutePath(), e);
            close(out);
            file.delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        File file = getFileForKey(key);
        file.delete();
        removeSize(file.getName());
    }

    @Override
    public synchronized void clear() {
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mSizes.clear();
        mTotalSize = 0;
    }

    @Override
    public synchronized long getSize() {
        return mTotalSize;
    }

    private void pruneIfNeeded() {
        if (mTotalSize <= mMaxBytes) {
            return;
        }
        // Permanent keys are turned into file names because mSizes is keyed by file name.
        Set<String> permanent = new HashSet<>();
        for (String key : HttpManager.getInstance().getPermanentKey()) {
            permanent.add(getFilenameForKey(key));
        }
        Iterator<Map.Entry<String, Long>> iterator = mSizes.entrySet().iterator();
        // Walks from the least recently used end and passes over permanent or undeletable files,
        // so the total can stay above maxBytes. For example, with maxBytes 100, a total of 130 and
        // an oldest deletable file of 40 bytes, the total drops to 90 and the loop stops.
        while (iterator.hasNext() && mTotalSize > mMaxBytes) {
            Map.Entry<String, Long> size = iterator.next();
            if (!permanent.contains(size.getKey()) && new File(mRootDirectory, size.getKey()).delete()) {
                mTotalSize -= size.getValue();
                iterator.remove();
            }
        }
    }

    private void putSize(String name, long size) {
        removeSize(name);
        mSizes.put(name, size);
        mTotalSize += size;
    }

    private void removeSize(String name) {
        Long old = mSizes.remove(name);
        if (old != null) {
            mTotalSize -= old;
        }
    }

    private static String getFilenameForKey(String key) {
        int half = key.length() / 2;
        // Joins the decimal hash codes of the two halves, and an odd-length key puts the extra
        // character in the second half. For example, "abcd" gives "3105" for "ab" plus "3169" for
        // "cd", so the file is "31053169".
        return String.valueOf(key.substring(0, half).hashCode()) + key.substring(half).hashCode();
    }

    private File getFileForKey(String key) {
        return new File(mRootDirectory, getFilenameForKey(key));
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failed close is ignored because the read or write outcome is already decided.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
