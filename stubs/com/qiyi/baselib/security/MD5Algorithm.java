package com.qiyi.baselib.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's baselib MD5Algorithm: the MD5 digest of a string's UTF-8 bytes as 32 hex
 * characters.
 */
public class MD5Algorithm {

    public static String md5(String input) {
        return md5(input, false);
    }

    /** null gives "". */
    public static String md5(String input, boolean upperCase) {
        if (input == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
