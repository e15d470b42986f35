// Stand-in for the maker's device-info SDK (not served by any registry): the getters read the real
// values from android.os.Build, Settings.Secure and the ActivityManager of the running application.
package com.weltetia.sdk.baseinfo;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class BaseInfo {

    // The privacy consent and foreground state are set by the host app through the SDK; nothing
    // in this app sets them, so both stay false until a caller does.
    private static volatile boolean agreedPrivacy;
    private static volatile boolean appForeground;

    public static void setAgreedPrivacy(boolean agreed) {
        agreedPrivacy = agreed;
    }

    public static void setAppForeground(boolean foreground) {
        appForeground = foreground;
    }

    public static boolean isAgreedPrivacy() {
        return agreedPrivacy;
    }

    public static boolean isAppForeground() {
        return appForeground;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getOSName() {
        return Build.DISPLAY;
    }

    public static String getDeviceManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceProductName() {
        return Build.PRODUCT;
    }

    public static String getOSVersionTags() {
        return Build.TAGS;
    }

    public static String getOSVersionType() {
        return Build.TYPE;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static List<ActivityManager.RunningServiceInfo> getRunningServices(int max) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningServices(max);
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }
}
