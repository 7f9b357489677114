/*
 * Decodes body bytes with a given charset, falling back to UTF-8, and parses the text into a
 * JSONObject; the byte overload is the string one applied after decoding.
 */
package org.velreren.net.toolbox;

import android.text.TextUtils;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.HttpLog;

/**
 * Turns response bodies into text and JSON. Unreadable input gives null.
 */
public class ConvertTool {

    public static String convertToString(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        try {
            // A null or empty charset means UTF-8.
            return new String(data, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        } catch (Exception e) {
            // An unknown charset name throws above, so the bytes are decoded as UTF-8 instead.
            return new String(data, Charset.forName("UTF-8"));
        }
    }

    public static JSONObject convertToJSONObject(byte[] data, String charset) {
        return convertToJSONObject(convertToString(data, charset));
    }

    public static JSONObject convertToJSONObject(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            // Text that parses as something other than an object, such as "[1]", also ends here.
            HttpLog.e("not a JSON object: %s", e.getMessage());
            return null;
        }
    }
}
