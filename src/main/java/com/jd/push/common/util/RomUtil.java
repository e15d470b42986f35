/*
 * Identifies the device's vendor ROM and decides which vendor push channel applies. check() probes
 * system properties and device info once, caching the vendor name in sName and its version in
 * sVersion; every isXxx method and the isSupport*Push methods read that cache. The hasXxx methods
 * report whether the matching vendor receiver class is present in the app. The isSupport*PushV2
 * methods match manufacturer and brand strings instead, recording the first matching vendor in
 * channelName and overwriting sVersion with that vendor's version property.
 */
package com.jd.push.common.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.weltetia.sdk.baseinfo.BaseInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class RomUtil {

    /**
     * Receiver class names probed by validate; whether each class can be loaded decides the
     * matching hasXxx result.
     */
    public static final String INIT_RECEIVER_EMUI = "com.jd.push.huawei.broadcast.HuaweiInitReceiver";
    public static final String INIT_RECEIVER_FLYME = "com.jd.push.flyme.broadcast.FlymeInitReceiver";
    public static final String INIT_RECEIVER_MIUI = "com.jd.push.miui.broadcast.MiuiInitReceiver";
    public static final String INIT_RECEIVER_OPPO = "com.jd.push.oppo.broadcast.OppoInitReceiver";
    public static final String INIT_RECEIVER_VIVO = "com.jd.push.vivo.broadcast.VivoInitReceiver";

    public static final String ROM_EMUI          = "EMUI";
    public static final String ROM_FLYME         = "FLYME";
    public static final String ROM_MIUI          = "MIUI";
    public static final String ROM_OPPO          = "OPPO";
    public static final String ROM_ONEPLUS       = "ONEPLUS";
    public static final String ROM_SHARK         = "BLOCKSHARK";
    public static final String ROM_SMARTISAN     = "SMARTISAN";
    public static final String ROM_VIVO     = "VIVO";
    public static final String ROM_QIKU          = "QIKU";

    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    /**
     * Set by the first V2 check that matches; later V2 calls answer only by comparing against it.
     */
    private static String channelName;

    private static final String TAG = "Rom";

    private static String sName;
    private static String sVersion;
    /**
     * Zero means the device code has not been computed yet.
     */
    private static int device;

    public static boolean check(String rom) {
        // Detection runs once; afterwards every call is a string comparison against the cached
        // name.
        if (sName != null) {
            return sName.equals(rom);
        }

        // Order matters: the MIUI property is probed first, so a device exposing several vendor
        // properties takes the first non-empty one. Each assignment stores the probed value in
        // sVersion even when empty, and the next probe overwrites it.
        if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_MIUI))) {
            sName = ROM_MIUI;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_EMUI))) {
            sName = ROM_EMUI;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_OPPO))) {
            sName = ROM_OPPO;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_VIVO))) {
            sName = ROM_VIVO;
        } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_SMARTISAN))){
            sName = ROM_SMARTISAN;
        } else {
            // Fallback chain: an OS name containing FLYME, then a brand containing ONEPLUS or
            // BLOCKSHARK, else the upper-cased manufacturer with version "unknown". For example,
            // manufacturer "Samsung" gives sName "SAMSUNG".
            sVersion = BaseInfo.getOSName();
            if (sVersion.toUpperCase().contains(ROM_FLYME)) {
                sName = ROM_FLYME;
            } else {
                sVersion = BaseInfo.getDeviceBrand();
                if (sVersion.toUpperCase().contains(ROM_ONEPLUS)){
                    sName = ROM_ONEPLUS;
                }else if (sVersion.toUpperCase().contains(ROM_SHARK)){
                    sName = ROM_SHARK;
                } else {
                    sVersion = "unknown";
                    sName = BaseInfo.getDeviceManufacture().toUpperCase();
                }
            }
        }
        return sName.equals(rom);
    }

    public static int getDevice() {
        // The zero sentinel works because getDevice0 never returns 0, so the lookup happens only
        // once.
        if(device == 0)
            device = getDevice0();
        return device;
    }

    private static int getDevice0() {
        // The first matching vendor wins; Shark shares code 5 with MIUI, and OnePlus shares 9 with
        // OPPO.
        if(isEMUI())
            return 3;
        if(isMIUI())
            return 5;
        if(isFlyme())
            return 4;
        if(isOPPOOs())
            return 9;
        if(isVIVO())
            return 8;
        if (isShark())
            return 5;
        if (isOnePlus())
            return 9;
        return 7;
    }

    public static int getDeviceCategory() {
        // Uses its own numbering, separate from getDevice, and is not cached here; only the
        // underlying check result is.
        if (isEMUI())
            return 3;
        if (isMIUI())
            return 2;
        if (isFlyme())
            return 4;
        if (isOPPOOs())
            return 6;
        if (isVIVO())
            return 5;
        if (isShark())
            return 2001;
        if (isOnePlus())
            return 6001;
        return 99;
    }

    public static String getName() {
        if (sName == null) {
            // check("") is called only to run detection and fill sName; its boolean result is
            // ignored.
            check("");
        }
        return sName;
    }

    public static String getProp(String name) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs the getprop command and reads only its first output line. An unset property
            // gives an empty line, and an IOException gives null; TextUtils.isEmpty in check
            // treats both as absent.
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read prop " + name, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    private static String getSystemProperty(String propName) {
        String line;

        //通过反射调用 android.os.SystemProperties.get
        try {
            // Hidden platform class reached by reflection; any Throwable, including a missing
            // class or method, yields "".
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method get = classType.getMethod("get", new Class<?>[]{String.class, String.class});
            line = (String)get.invoke(classType, new Object[]{propName,""});
        } catch (Throwable ex) {
            LogUtils.getInstance().e(TAG, "error during get rom version", ex);
            return "";
        }
        return line;
    }

    public static String getVersion() {
        if (sVersion == null) {
            check("");
        }
        return sVersion;
    }

    public static boolean hasEMUI() {
        // True when the receiver class can be loaded, that is, when the vendor module is packaged
        // with the app.
        return validate(INIT_RECEIVER_EMUI);
    }

    public static boolean hasFLYME() {
        return validate(INIT_RECEIVER_FLYME);
    }

    public static boolean hasMIUI() {
        return validate(INIT_RECEIVER_MIUI);
    }

    public static boolean hasOPPO() {
        return validate(INIT_RECEIVER_OPPO);
    }

    public static boolean hasVIVO() {
        return validate(INIT_RECEIVER_VIVO);
    }

    public static boolean is360() {
        // sName can hold "QIKU" or "360" only through the manufacturer fallback in check.
        return check(ROM_QIKU) || check("360");
    }

    public static boolean isEMUI() {
        return check(ROM_EMUI);
    }

    public static boolean isFlyme() {
        return check(ROM_FLYME);
    }

    public static boolean isMIUI() {
        return check(ROM_MIUI);
    }

    public static boolean isOPPOOs() {
        return check(ROM_OPPO);
    }

    public static boolean isOnePlus(){
        return check(ROM_ONEPLUS);
    }

    public static boolean isShark(){
        return check(ROM_SHARK);
    }

    public static boolean isSmartisan(){
        return check(ROM_SMARTISAN);
    }


    public static boolean isSupportEMUIPush() {
        // Needs the EMUI ROM, API 23 or higher, and the bundled receiver.
        if (isEMUI() && Build.VERSION.SDK_INT >= 23 && hasEMUI())
            return true;
        return false;
    }

    public static boolean isSupportEMUIPushV2(){
        // Once channelName is set to another vendor, this returns false without checking the
        // device again.
        if (!TextUtils.isEmpty(channelName)) {
            return channelName.equals(ROM_EMUI);
        }
        if (Build.VERSION.SDK_INT < 23){
            return false;
        }

        // Lower-cased substring matching, so "HONOR" and "Huawei" both qualify.
        boolean manufacturer = BaseInfo.getDeviceManufacture().toLowerCase().contains("huawei") || BaseInfo.getDeviceManufacture().toLowerCase().contains("honor");
        boolean brand = BaseInfo.getDeviceBrand().toLowerCase().contains("huawei") || BaseInfo.getDeviceBrand().toLowerCase().contains("honor");
        if (!manufacturer && !brand){
            return false;
        }

        channelName= ROM_EMUI;
        // Overwrites the sVersion set by check(), so getVersion afterwards returns this property,
        // or "" if reflection failed.
        sVersion = getSystemProperty(KEY_VERSION_EMUI);
        LogUtils.getInstance().i(TAG, "EMUI version=" + sVersion);
        return true;
    }

    public static boolean isSupportFlymePush() {
        if (isFlyme() && hasFLYME())
            return true;
        return false;
    }

    public static boolean isSupportFlymePushV2(){
        if (!TextUtils.isEmpty(channelName)) {
            return channelName.equals(ROM_FLYME);
        }
        boolean flymeManufacturer = BaseInfo.getDeviceManufacture().toLowerCase().contains("meizu") || BaseInfo.getDeviceManufacture().toLowerCase().contains("flyme");
        boolean flymeBrand = BaseInfo.getDeviceBrand().toLowerCase().contains("meizu") || BaseInfo.getDeviceBrand().toLowerCase().contains("flyme");
        if(!flymeManufacturer && !flymeBrand){
            return false;
        }

        channelName = ROM_FLYME;
        return true;
    }

    public static boolean isSupportMIUIPush() {
        // BlackShark devices also use the MIUI receiver.
        if ((isMIUI() || isShark()) && hasMIUI())
            return true;
        return false;
    }

    public static boolean isSupportMIUIPushV2(){
        if (!TextUtils.isEmpty(channelName)) {
            return channelName.equals(ROM_MIUI);
        }
        // Lower-cased substring match on manufacturer or brand; either one matching is enough.
        boolean xiaomiManufacturer = BaseInfo.getDeviceManufacture().toLowerCase().contains("xiaomi") || BaseInfo.getDeviceManufacture().toLowerCase().contains("blackshark");
        boolean xiaomiBrand = BaseInfo.getDeviceBrand().toLowerCase().contains("xiaomi") || BaseInfo.getDeviceBrand().toLowerCase().contains("blackshark");
        if (!xiaomiManufacturer && !xiaomiBrand){
            return false;
        }

        channelName = ROM_MIUI;
        sVersion = getSystemProperty(KEY_VERSION_MIUI);
        LogUtils.getInstance().i(TAG, "MIUI version=" + sVersion);
        return true;
    }


    public static boolean isSupportOppoPush() {
        // OnePlus devices are routed to the OPPO receiver and need API 25 or higher.
        if ((isOPPOOs() || isOnePlus()) && Build.VERSION.SDK_INT >= 25 && hasOPPO())
            return true;
        return false;
    }

    public static boolean isSupportOppoPushV2(){
        if (!TextUtils.isEmpty(channelName)) {
            return channelName.equals(ROM_OPPO);
        }

        if (Build.VERSION.SDK_INT < 25){
            return false;
        }

        // realme and oneplus strings also select the OPPO channel.
        boolean manufacturer = BaseInfo.getDeviceManufacture().toLowerCase().contains("oppo") || BaseInfo.getDeviceManufacture().toLowerCase().contains("realme") || BaseInfo.getDeviceManufacture().toLowerCase().contains("oneplus");
        boolean brand = BaseInfo.getDeviceBrand().toLowerCase().contains("oppo") || BaseInfo.getDeviceBrand().toLowerCase().contains("realme") || BaseInfo.getDeviceBrand().toLowerCase().contains("oneplus");
        if (!manufacturer && !brand){
            return false;
        }

        channelName = ROM_OPPO;
        sVersion = getSystemProperty(KEY_VERSION_OPPO);
        LogUtils.getInstance().i(TAG, "OPPO version=" + sVersion);
        return true;
    }


    public static boolean isSupportVIVOPush() {
        // vivo support needs API 28 or higher as well as the bundled receiver.
        if (isVIVO() && Build.VERSION.SDK_INT >= 28 && hasVIVO())
            return true;
        return false;
    }

    public static boolean isSupportVIVOPushV2() {
        if (!TextUtils.isEmpty(channelName)) {
            return channelName.equals(ROM_VIVO);
        }

        // Returns before reading device strings, so channelName stays unset on older API levels.
        if (Build.VERSION.SDK_INT < 28){
            return false;
        }

        boolean manufacturer = BaseInfo.getDeviceManufacture().toLowerCase().contains("vivo");
        boolean brand = BaseInfo.getDeviceBrand().toLowerCase().contains("vivo");
        if (!manufacturer && !brand){
            return false;
        }

        channelName = ROM_VIVO;
        sVersion = getSystemProperty(KEY_VERSION_VIVO);
        LogUtils.getInstance().i(TAG, "vivo version=" + sVersion);
        return true;
    }



    public static boolean isVIVO() {
        return check(ROM_VIVO);
    }


    public static boolean isSupportRomPush() {
        // && binds tighter than ||, so each line is one vendor's full condition, the same tests as
        // the single isSupport*Push methods plus Shark and OnePlus.
        if (isEMUI() && Build.VERSION.SDK_INT >= 23 && hasEMUI() ||
                isMIUI() && hasMIUI() ||
                isFlyme() && hasFLYME() ||
                isVIVO() && Build.VERSION.SDK_INT >= 28 && hasVIVO() ||
                isOPPOOs() && Build.VERSION.SDK_INT >= 25 && hasOPPO() ||
                isShark() && hasMIUI() ||
                isOnePlus() && Build.VERSION.SDK_INT >= 25 && hasOPPO())
            return true;
        return false;
    }

    private static boolean validate(String className) {
        try {
            // Class.forName loads and initializes the class; a ClassNotFoundException is caught
            // and reported as false.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
