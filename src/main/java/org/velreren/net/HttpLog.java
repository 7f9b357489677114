/*
 * Writes the networking library's messages to Logcat under one tag, each prefixed with the calling
 * thread's id, and gathers timing markers for each request. setDebug switches verbose and debug
 * output and MarkerLog.ENABLED together. MarkerLog.finish prints its lines through d, so they
 * appear only in debug mode.
 */
package org.velreren.net;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The library's log. d and v write only in debug mode; e always writes. Messages are format
 * strings with their arguments.
 */
public class HttpLog {

    public static final String TAG = "HttpLog";

    public static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
        MarkerLog.ENABLED = debug;
    }

    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(format, args));
        }
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            Log.d(TAG, buildMessage(format, args));
        }
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, buildMessage(format, args), tr);
    }

    private static String buildMessage(String format, Object... args) {
        // Formats only when arguments exist, so a bare message containing % is logged as is. For
        // example, ("took %d", 5) on thread 12 gives "[12] took 5".
        String msg = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        return String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), msg);
    }

    /**
     * The markers of one request with the time each was added, written out by finish.
     */
    public static class MarkerLog {
        /**
         * Copies DEBUG once, when the class loads; after that it changes only through setDebug.
         */
        public static boolean ENABLED = DEBUG;

        private final List<String> markers = new ArrayList<>();
        private final List<Long> times = new ArrayList<>();
        private String url;
        private boolean syncRequest;
        private boolean finished;

        public synchronized void setUrl(String url) {
            this.url = url;
        }

        public synchronized void setSyncRequest(boolean syncRequest) {
            this.syncRequest = syncRequest;
        }

        public synchronized void add(String name, long threadId) {
            // Markers added after finish are dropped.
            if (!finished) {
                markers.add("[" + threadId + "] " + name);
                times.add(SystemClock.elapsedRealtime());
            }
        }

        public synchronized void finish(String header) {
            // A second finish, or a finish with no markers, writes nothing.
            if (finished || times.isEmpty()) {
                return;
            }
            finished = true;
            long start = times.get(0);
            // The first line gives the span from the first to the last marker, and each later line
            // gives a marker's offset from the first. For example, markers at 100, 130 and 180 ms
            // print 80 ms total, then +0, +30 and +80.
            d("(%d ms) %s%s %s", times.get(times.size() - 1) - start, syncRequest ? "sync " : "", url, header);
            for (int i = 0; i < markers.size(); i++) {
                d("(+%d ms) %s", times.get(i) - start, markers.get(i));
            }
        }
    }
}
