package com.iqiyi.iqibai.utils;

import android.util.Base64;

import com.iqiyi.iqibai.ddz.R;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * DES (ECB, PKCS5 padding) with the key that the game server shares, set in the string resource
 * des_key; the result is Base64 without line breaks.
 */
public class DesUtil {

    public static String encrypt(String data) throws Exception {
        byte[] key = Cocos2dxActivity.getContext().getString(R.string.des_key).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
