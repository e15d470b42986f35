/*
 * Wraps private SharedPreferences access. The logged-in user's JSON lives under USER_TOKEN in the
 * share_data file and is read back into a UserToken with Gson. Generic put and get work on any
 * file and key, and clear wipes share_data. getRequestUrl builds endpoint URLs from the domain
 * held by BaseApplication.
 */
package com.jd.loginSdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.jd.loginSdk.webview.BaseApplication;

public class SPUtils {
    public static void putUserData(Context context, String jsonUser) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SPConstants.FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SPConstants.USER_TOKEN, jsonUser);
        // apply writes to disk asynchronously; clear uses commit, which writes synchronously.
        editor.apply();
    }

    public static UserToken getUserData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SPConstants.FILE_NAME, Context.MODE_PRIVATE);
        String userJsonStr = sharedPreferences.getString(SPConstants.USER_TOKEN, "");
        // With nothing saved, the empty default goes to Gson, which returns null, so callers such
        // as CookieUtil must null-check.
        return new Gson().fromJson(userJsonStr, UserToken.class);
    }

    public static void put(Context context, String fileName, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String get(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key returns an empty string rather than null.
        return sharedPreferences.getString(key, "");
    }

    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SPConstants.FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public static String getRequestUrl(String path) {
        String domain = BaseApplication.getInstance().getDomain();
        if (StringUtils.isEmpty(path)) {
            return domain;
        }
        if (URLUtil.isNetworkUrl(domain)) {
            return domain + path;
        }
        return SPConstants.PROTOCOL_HTTPS + domain + path;
    }
}
