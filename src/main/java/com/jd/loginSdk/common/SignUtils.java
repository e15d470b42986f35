package com.jd.loginSdk.common;

import com.jd.loginSdk.webview.BaseApplication;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The request signature: MD5 over appId, the sorted parameters (key=value, null values left out),
 * the timestamp and the app secret.
 */
public class SignUtils {

    public static String createSign(String appId, long timestamp, TreeMap<String, Object> signParams) throws Exception {
        StringBuilder text = new StringBuilder(appId == null ? "" : appId);
        for (Map.Entry<String, Object> entry : signParams.entrySet()) {
            if (entry.getValue() != null) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append(timestamp).append(BaseApplication.getInstance().getAppSecret());
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
