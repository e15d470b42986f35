package com.selroza.captcha.crypto;

import android.content.Context;
import android.util.Base64;

/**
 * Encoding of the submitted answer for the captcha service's "data" field: the JSON bytes as
 * URL-safe Base64 without padding or line breaks (the service decodes it the same way).
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static String encrypt(Context context, byte[] plain) {
        return Base64.encodeToString(plain, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
