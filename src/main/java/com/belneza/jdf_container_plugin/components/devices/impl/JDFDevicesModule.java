/*
 * Collects device and app facts into new string-keyed maps for the "jddevices" component. init
 * keeps a context, and both getters use the context they are given or fall back to that one when
 * it is null, so init must run before any call that passes null. getAndroidDeviceInfo reads the
 * static Build fields and the current display metrics, and getAppInfo asks the package manager
 * about the app's own package.
 */
package com.belneza.jdf_container_plugin.components.devices.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belneza.jdf_container_plugin.components.devices.protocol.IJDFDevice;
import com.belneza.jdf_container_plugin.container.IJDFComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * The "jddevices" component: device (Build, screen, Android version) and app information.
 */
public class JDFDevicesModule implements IJDFDevice, IJDFComponent {
    private Context appContext;

    @Override
    public void init(Context context) {
        appContext = context;
    }

    @Override
    public Map<String, Object> getAndroidDeviceInfo(Context context) {
        // With a null argument and no earlier init, ctx is null and the next line throws.
        Context ctx = context != null ? context : appContext;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        Map<String, Object> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        info.put("product", Build.PRODUCT);
        info.put("board", Build.BOARD);
        info.put("hardware", Build.HARDWARE);
        info.put("fingerprint", Build.FINGERPRINT);
        info.put("versionRelease", Build.VERSION.RELEASE);
        info.put("versionSdkInt", Build.VERSION.SDK_INT);
        // Width and height are in pixels as the current metrics report them; screenDensity is the
        // float scale dpi/160, e.g. 2.0 at 320 dpi.
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("screenDensity", metrics.density);
        return info;
    }

    @Override
    public Map<String, Object> getAppInfo(Context context) {
        Context ctx = context != null ? context : appContext;
        Map<String, Object> info = new HashMap<>();
        info.put("packageName", ctx.getPackageName());
        // The label is turned into a String, so appName is always text and not a CharSequence.
        info.put("appName", ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString());
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            info.put("versionName", packageInfo.versionName);
            info.put("versionCode", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            info.put("versionName", "");
            info.put("versionCode", 0);
        }
        return info;
    }
}
