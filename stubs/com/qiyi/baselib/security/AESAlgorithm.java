package com.qiyi.baselib.security;

import android.app.Application;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's baselib AESAlgorithm: AES/CBC/PKCS5Padding with a random IV, written
 * as Base64(IV + cipher text). The key is the app's string resource "baselib_aes_key" (a setting,
 * res/values/settings.xml; 16, 24 or 32 bytes). Any failure gives "".
 */
public class AESAlgorithm {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }

    public static String decrypt(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encoded.trim(), Base64.NO_WRAP);
            if (in.length <= 16) {
                return "";
            }
            byte[] iv = new byte[16];
            System.arraycopy(in, 0, iv, 0, 16);
            return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, 16, in.length - 16), UTF8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] key() throws GeneralSecurityException {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new GeneralSecurityException(e);
        }
        int id = app == null ? 0 : app.getResources().getIdentifier("baselib_aes_key", "string", app.getPackageName());
        if (id == 0) {
            throw new GeneralSecurityException("no baselib_aes_key setting");
        }
        return app.getString(id).getBytes(UTF8);
    }
}
