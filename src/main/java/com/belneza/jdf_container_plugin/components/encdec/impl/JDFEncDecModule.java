/*
 * Runs Triple DES encryption and decryption for the "jdencryptdecrypt" component and reports
 * through the message callback. The four public calls differ only in direction, key source and
 * mode name, and all of them go through run, which also returns whether it answered with success.
 */
package com.belneza.jdf_container_plugin.components.encdec.impl;

import android.content.Context;
import android.util.Base64;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.encdec.protocol.IJDFEncDec;
import com.belneza.jdf_container_plugin.container.IJDFComponent;
import com.belneza.jdf_container_plugin.handler.JDFEncDecChannelHandler;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The "jdencryptdecrypt" component: 3DES (DESede, PKCS5 padding) over UTF-8 text, cipher text as
 * Base64. The ECB calls take the key; the EcbOrBcb calls use the channel handler's KEY, ECB for
 * DES_ECB_TYPE and CBC (IV: the key's first 8 bytes) for DES_CBC_TYPE. Answers {result: text}.
 */
public class JDFEncDecModule implements IJDFEncDec, IJDFComponent {

    @Override
    public void init(Context context) {
    }

    @Override
    public boolean encryptThreeDesEcbOrBcb(String content, String flag, IJDFMessageResult callback) {
        return run(true, content, JDFEncDecChannelHandler.KEY, flag, callback);
    }

    @Override
    public boolean decryptThreeDesEcbOrBcb(String content, String flag, IJDFMessageResult callback) {
        return run(false, content, JDFEncDecChannelHandler.KEY, flag, callback);
    }

    @Override
    public boolean encryptThreeDESECB(String content, String key, IJDFMessageResult callback) {
        return run(true, content, key, JDFEncDecChannelHandler.DES_ECB_TYPE, callback);
    }

    @Override
    public boolean decryptThreeDESECB(String content, String key, IJDFMessageResult callback) {
        return run(false, content, key, JDFEncDecChannelHandler.DES_ECB_TYPE, callback);
    }

    /**
     * Any failure is caught and becomes error("encdec", message) plus a false return: an unknown
     * type, a bad key or malformed cipher text.
     */
    private boolean run(boolean encrypt, String content, String key, String type, IJDFMessageResult callback) {
        try {
            // The type must equal one of the handler's two constants exactly; anything else, null
            // included, is rejected before any key work.
            boolean cbc = JDFEncDecChannelHandler.DES_CBC_TYPE.equals(type);
            if (!cbc && !JDFEncDecChannelHandler.DES_ECB_TYPE.equals(type)) {
                throw new IllegalArgumentException("unknown encryptType " + type);
            }
            // DESedeKeySpec reads the first 24 bytes and throws InvalidKeyException when there are
            // fewer, e.g. for a 16-character ASCII key; a null key throws here.
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(cbc ? "DESede/CBC/PKCS5Padding" : "DESede/ECB/PKCS5Padding");
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            javax.crypto.SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes));
            if (cbc) {
                // The IV must fill one 8-byte DES block, so it is the leading 8 key bytes; the key
                // "abcdefghijklmnopqrstuvwx" gives the IV "abcdefgh".
                cipher.init(mode, secretKey, new IvParameterSpec(Arrays.copyOf(keyBytes, 8)));
            } else {
                cipher.init(mode, secretKey);
            }
            // Padding fills whole 8-byte blocks, so "hi" (2 bytes) becomes 8 cipher bytes, or 12
            // Base64 characters; decryption expects the same unwrapped Base64.
            String text = encrypt
                    ? Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP)
                    : new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            Map<String, Object> answer = new HashMap<>();
            answer.put("result", text);
            callback.success(answer);
            return true;
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            callback.error("encdec", String.valueOf(e.getMessage()), null);
            return false;
        }
    }
}
