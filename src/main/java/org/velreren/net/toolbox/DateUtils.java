/*
 * Formats Dates as HTTP header strings in GMT through okhttp's HttpDate.
 */
package org.velreren.net.toolbox;

import java.util.Date;

import okhttp3.internal.http.HttpDate;

/**
 * HTTP dates (RFC 1123, GMT).
 */
public class DateUtils {

    public static String formatDate(Date date) {
        return HttpDate.format(date);
    }
}
