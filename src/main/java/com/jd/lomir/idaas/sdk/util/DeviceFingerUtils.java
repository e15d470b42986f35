/*
 * Starts the device fingerprint and security libraries and later combines their two fingerprints
 * into one JSON string. initAsync runs LogoManager's background init with privacy accepted, then
 * sets up SecurityInit with fixed tracking data and a privacy switch that reports open;
 * getMergeLogo reads the LogoManager logo and the JMA soft fingerprint.
 */
package com.jd.lomir.idaas.sdk.util;

import android.content.Context;
import android.util.Log;

import com.jd.sec.InitParams;
import com.jd.sec.LogoManager;
import com.jd.stat.security.PrivacyHelper;
import com.jd.stat.security.SecurityInit;
import com.jd.stat.security.TrackBaseData;
import com.jd.stat.security.jma.JMA;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceFingerUtils {
    /**
     * 初始化设备指纹和安全sdk，服务器位置使用CHA
     */
    public static void initAsync(Context context) {
        initAsync(context, LogoManager.ServerLocation.CHA);
    }

    /**
     * 在后台初始化设备指纹，并初始化安全sdk
     */
    public static void initAsync(Context context, LogoManager.ServerLocation location) {
        InitParams initParams = new InitParams.InitParamsBuilder()
                .acceptPrivacy(true)
                .build();
        LogoManager.getInstance(context).initInBackground(location, initParams);

        // 初始化安全sdk
        SecurityInit.init(context, new TrackBaseData.TrackBaseDataBuilder()
                .partner("tencent")
                .deviceCode(DeviceUtil.getUniquePhoneId())
                .subunionId("tencent")
                .unionId("tencent")
                .pin("")
                .useRemoteConfig(true)
                .privacyHelper(new PrivacyHelper() {
                    // Returns true on every call, matching the acceptPrivacy(true) passed to
                    // LogoManager above.
                    @Override
                    public boolean isOpen() {
                        return true; // 开关
                    }
                })
                .build(), false, false);
    }

    /**
     * 获取设备指纹
     */
    public static String getMergeLogo(Context context) {
        String deviceFinger = LogoManager.getInstance(context).getLogo();
        String jmaFinger = JMA.getSoftFingerprint(context);
        Log.d("LogoManager", "devicefinger = " + deviceFinger);
        Log.d("LogoManager", "jmafinger = " + jmaFinger);
        // With org.json, putting a null value removes the key, so a missing fingerprint is left
        // out of the result rather than written as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("devicefinger", deviceFinger);
            jsonObject.put("jmafinger", jmaFinger);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
