/*
 * Copies the stored login token and pin into the WebView cookie store for a URL. getCookieMap
 * reads the saved UserToken through SPUtils, makeCookie formats each pair with a three-day expiry
 * and the root path, and syncCookie writes them and reports whether the cookie manager now holds
 * any cookie for that URL.
 */
package com.jd.loginSdk.common;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jd.loginSdk.webview.BaseApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CookieUtil {
    /**
     * 同步cookie
     */
    public static boolean syncCookie(String url) {
        // Before Lollipop, CookieSyncManager must exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(BaseApplication.getContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        Map<String, String> cookies = getCookieMap();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            cookieManager.setCookie(url, makeCookie(entry.getKey(), entry.getValue()));
        }
        String cookie = cookieManager.getCookie(url);
        // True if any cookie exists for the URL, including ones not set here.
        return !TextUtils.isEmpty(cookie);
    }

    /**
     * 获取cookie
     */
    public static Map<String, String> getCookieMap() {
        Map<String, String> cookies = new HashMap<>();
        UserToken userToken = SPUtils.getUserData(BaseApplication.getContext());
        // With no saved user the map stays empty and syncCookie writes nothing.
        if (userToken != null) {
            cookies.put(SPConstants.COOKIE_TOKEN, userToken.getToken());
            cookies.put(SPConstants.COOKIE_PIN, userToken.getPin());
        }
        return cookies;
    }

    private static String makeCookie(String key, String value) {
        String cookieContent = "";
        Date date = new Date();
        // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, computed as long from the cast onward.
        date.setTime(date.getTime() + (long) 3 * 24 * 60 * 60 * 1000);
        cookieContent += key + "=" + value;
        // The expiry text is the default Date.toString form.
        cookieContent += ";expires=" + date;
        cookieContent += ";path=" + "/";
        return cookieContent;
    }
}
