/*
 * Reads and writes the private jd_push_sp preferences file. get uses getInt for an Integer default
 * and getString for any other default. put stores an Integer as an int and anything else as its
 * String.valueOf text. Tokens are kept under jdpush_token_ followed by the slot number.
 */
package com.jd.push.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push library's SharedPreferences store. get answers with the type of its default value; put
 * keeps Strings and ints; tokens are kept per slot.
 */
public class PushSPUtil {

    private static final String SP_NAME = "jd_push_sp";
    private static final String TOKEN_KEY = "jdpush_token_";
    private static final PushSPUtil INSTANCE = new PushSPUtil();

    public static PushSPUtil getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        // A null default gives null when the key is absent. Reading a key that was stored as an
        // int with a non-Integer default makes SharedPreferences throw ClassCastException.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static String getToken(Context context, int slot) {
        // Slot 2 reads the key jdpush_token_2; a missing token reads as an empty string.
        return sp(context).getString(TOKEN_KEY + slot, "");
    }

    public static void saveToken(Context context, String token, int slot) {
        sp(context).edit().putString(TOKEN_KEY + slot, token).apply();
    }
}
