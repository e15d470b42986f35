package com.jd.lomir.idaas.sdk.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identifiers, read from the device itself.
 */
public class DeviceUtil {

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(application().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Android id with the maker and model, so that it stays the same for this device. */
    public static String getUniquePhoneId() {
        return getAndroidId() + "-" + Build.MANUFACTURER + "-" + Build.MODEL;
    }

    @SuppressLint("PrivateApi")
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
