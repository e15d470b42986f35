/*
 * Static helpers for a push client: they read values from the app manifest's meta-data, persist
 * server host/port pairs and a device token through PushSPUtil, and describe the device and SDK.
 * Every manifest read goes through getMetaData, which turns any lookup failure into null, so each
 * getter picks its own fallback. generateDeviceToken builds the device token, and getJdChannelDt
 * caches it in the static jdChannelDt, writing it to storage only while privacy consent and
 * foreground state hold. getApplication returns null until setApplication has been called.
 */
package com.jd.push.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.weltetia.sdk.baseinfo.BaseInfo;

import java.util.List;

public class CommonUtil {

    private static final String TAG = "CommonUtil";
    private static Application sApplication;
    public static final String PUSH_CUS_UUID_KEY = "push_cus_uuid_key";

    /**
     * Process-wide cache of the channel token; an empty string means it has not yet been loaded or
     * generated.
     */
    public static String jdChannelDt = "";

    /**
     * 生成设备唯一标识
     */
    public static String generateDeviceToken() {
        StringBuilder id = new StringBuilder("JD2");

        if (BaseInfo.isAgreedPrivacy() && BaseInfo.isAppForeground()) { //隐私合规检查，未同意协议不允许存设备指纹和读AndroidId
            // Each device field adds one digit, its length mod 10. For example, a 7-character
            // board gives '7' and a 12-character name gives '2'. The twelve digits, then the
            // Android ID, then the epoch seconds follow the "JD2" prefix.
            id.append(BaseInfo.getBoard().length() % 10);
            id.append(BaseInfo.getDeviceBrand().length() % 10);
            id.append(BaseInfo.getDeviceName().length() % 10);
            id.append(BaseInfo.getOSName().length() % 10);
            id.append(Build.HOST.length() % 10);
            id.append(Build.ID.length() % 10);
            id.append(BaseInfo.getDeviceManufacture().length() % 10);
            id.append(BaseInfo.getDeviceModel().length() % 10);
            id.append(BaseInfo.getDeviceProductName().length() % 10);
            id.append(BaseInfo.getOSVersionTags().length() % 10);
            id.append(BaseInfo.getOSVersionType().length() % 10);
            id.append(Build.USER.length() % 10);
            id.append(BaseInfo.getAndroidId());
            id.append(System.currentTimeMillis() / 1000);
        } else {
            // No device data is read without consent and foreground state: the prefix plus 39
            // random hex characters gives a 42-character token.
            id = new StringBuilder("JD2").append(generateRandomHexString(39));
        }
        return id.toString();
    }

    /**
     * 随机十六进制字符串
     */
    private static String generateRandomHexString(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Math.random()*16 floored lies in 0..15, so each toHexString call yields exactly one
            // character from 0 to f.
            sb.append(Integer.toHexString((int) Math.floor(Math.random() * 16)));
        }
        return sb.toString();
    }


    public static String getAppID(Context context) {
        Object appID = getMetaData(context, "JDPUSH_APPID");
        // A missing APPID yields an empty string, while a missing secret below yields null, so
        // callers must test the two results differently.
        if (appID == null) {
            LogUtils.getInstance().e(TAG, "检查下APPID配置");
            return "";
        }
        return appID.toString();
    }

    public static String getAppSecret(Context context) {
        Object secret = getMetaData(context, "JDPUSH_APPSECRET");
        if (secret == null) {
            LogUtils.getInstance().e(TAG, "检查下APP SECRET配置");
            return null;
        }
        return secret.toString();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getDeviceVersion() {
        if (Build.ID == null) {
            return "null";
        } else {
            return BaseInfo.getOSName();
        }
    }

    public static String getFlymeAppId(Context context) {
        Object appID = getMetaData(context, "FLYME_APPID");
        if (appID == null) {
            return null;
        }
        Log.d(TAG, appID.toString());
        return appID.toString();
    }

    public static String getFlymeAppKey(Context context) {
        Object appKey = getMetaData(context, "FLYME_APPKEY");
        if (appKey == null) {
            return null;
        }
        Log.d(TAG, appKey.toString());
        return appKey.toString();
    }


    /**
     * 获取京东渠道号
     */
    public static String getJdChannelDt(Context context) {
        //先从 SP中去取一次
        if (TextUtils.isEmpty(jdChannelDt)) {
            // Token slot 7 in PushSPUtil holds the persisted value, so a stored token is reused
            // after restarts.
            // An empty stored value leaves a token another thread has just generated.
            String stored = PushSPUtil.getToken(context, 7);
            if (!TextUtils.isEmpty(stored)) {
                jdChannelDt = stored;
            }
            if (TextUtils.isEmpty(jdChannelDt)) {
                // Double-checked: the second isEmpty test inside the lock lets only one thread
                // generate, and the others reuse its result.
                synchronized (CommonUtil.class) {
                    if (TextUtils.isEmpty(jdChannelDt)) {
                        // Permission is sampled before and after generation, so the token is
                        // stored only if consent and foreground held throughout. A token made
                        // without them lives only in memory and is regenerated in the next
                        // process.
                        boolean permittedBefore = BaseInfo.isAgreedPrivacy() && BaseInfo.isAppForeground();

                        jdChannelDt = CommonUtil.generateDeviceToken();

                        boolean permittedAfter = BaseInfo.isAgreedPrivacy() && BaseInfo.isAppForeground();
                        //合规要求，只有在获取同意之后，才允许存储具备唯一设备指纹功能的数据
                        if (permittedBefore && permittedAfter) {
                            PushSPUtil.saveToken(context, jdChannelDt, 7);
                        }
                    }
                }
            }
        }
        return jdChannelDt;
    }

    public static String getLogCat(Context context) {
        Object logCat = getMetaData(context, "PUSH_LOG");
        if (logCat == null) {
            // An absent PUSH_LOG entry reads as "0".
            return "0";
        }
        return logCat.toString();
    }

    public static String getLongHost(Context context) {
        // Returns "" until setLongHostAndPort has stored a host.
        return (String) PushSPUtil.getInstance().get(context, "jdpush_long_host", "");
    }

    public static int getLongPort(Context context) {
        // Returns 0 when no port has been stored.
        return (int) PushSPUtil.getInstance().get(context, "jdpush_long_port", 0);
    }

    public static Object getMetaData(Context context, String name) {
        Object metaData = null;
        try {
            // Without the GET_META_DATA flag the returned ApplicationInfo carries no metaData
            // bundle.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo != null ? appInfo.metaData : null;
            metaData = appInfo != null && bundle != null ? bundle.get(name) : null;
        } catch (Exception | Error e) {
            LogUtils.getInstance().e(TAG, "getApplicationInfo异常了");
        }
        return metaData;
    }

    public static String getMiuiAppId(Context context) {
        Object appID = getMetaData(context, "MIUI_APPID");
        if (appID == null) {
            return null;
        }
        // substring(2) drops the first two characters of the configured value; for example
        // "XY12345" becomes "12345".
        Log.d(TAG, appID.toString().substring(2));
        //去掉配置值的前两个字符
        return appID.toString().substring(2);
    }

    public static String getMiuiAppKey(Context context) {
        Object appKey = getMetaData(context, "MIUI_APPKEY");
        if (appKey == null) {
            return null;
        }
        Log.d(TAG, appKey.toString().substring(2));
        //去掉配置值的前两个字符
        return appKey.toString().substring(2);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSdkVer(Context context) {
        // Fixed string; the context argument is not used.
        return "5.0.12-androidx";
    }

    public static String getSdkVersion() {
        // API level as text, for example "30".
        return String.valueOf(Build.VERSION.SDK_INT);
    }


    public static String getShortHost(Context context) {
        return (String) PushSPUtil.getInstance().get(context, "jdpush_short_host", "");
    }

    public static int getShortPort(Context context) {
        return (int) PushSPUtil.getInstance().get(context, "jdpush_short_port", 0);
    }

    public static boolean getUseSSL(Context context) {
        Object useSSL = getMetaData(context, "PUSH_SSL");
        if (useSSL == null) {
            // An absent PUSH_SSL means SSL is on. When the entry is present, only a value that
            // prints as "1" (string or integer meta-data) turns it on.
            return true;
        }
        return "1".equals(useSSL.toString());
    }


    public static String getUuid(Context context) {
        // Concatenating with "" turns the stored object into a String before the empty check.
        String uuid = "" + PushSPUtil.getInstance().get(context, PUSH_CUS_UUID_KEY, "");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        // Fallback joins 13 device fields with '#'. The result is not saved, so it is rebuilt on
        // every call until something stores PUSH_CUS_UUID_KEY.
        StringBuilder uuidBuilder = new StringBuilder();
        uuidBuilder.append(BaseInfo.getBoard()).append("#");
        uuidBuilder.append(BaseInfo.getDeviceBrand()).append("#");
        uuidBuilder.append(BaseInfo.getDeviceName()).append("#");
        uuidBuilder.append(BaseInfo.getOSName()).append("#");
        uuidBuilder.append(Build.HOST).append("#");
        uuidBuilder.append(Build.ID).append("#");
        uuidBuilder.append(BaseInfo.getDeviceManufacture()).append("#");
        uuidBuilder.append(BaseInfo.getDeviceModel()).append("#");
        uuidBuilder.append(BaseInfo.getDeviceProductName()).append("#");
        uuidBuilder.append(BaseInfo.getOSVersionTags()).append("#");
        uuidBuilder.append(BaseInfo.getOSVersionType()).append("#");
        uuidBuilder.append(Build.USER).append("#");
        uuidBuilder.append(BaseInfo.getAndroidId());

        return uuidBuilder.toString();
    }

    public static String getVersionName(Context context) {
        String version;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package reports version "0".
            version = "0";
        }
        return version;
    }

    public static boolean isServiceRunning(Context context, Class<?> clss) {
        // Integer.MAX_VALUE asks for every running service; matching uses the fully qualified
        // class name.
        List<ActivityManager.RunningServiceInfo> services = BaseInfo.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (clss.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        // Only the first 30 services are inspected, and a null list counts as not running.
        List<ActivityManager.RunningServiceInfo> list = BaseInfo.getRunningServices(30);

        if (list == null) {
            return false;
        }

        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info != null && info.service.getClassName().equals(serviceName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    public static int replace(String version) {
        try {
            // Dots are removed and the rest is parsed: "5.0.12" gives 5012, while any non-digit
            // such as in "5.0.12-androidx" gives 0.
            String replace = version.replaceAll("\\.", "");
            return Integer.parseInt(replace);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static void setLongHostAndPort(Context context, String host, int port) {
        // An empty host or a zero port skips both writes, so a stored host/port pair is never
        // half-updated.
        if (TextUtils.isEmpty(host) || port == 0)
            return;

        PushSPUtil.getInstance().put(context, "jdpush_long_host", host);
        PushSPUtil.getInstance().put(context, "jdpush_long_port", port);
    }

    public static void setShortHostAndPort(Context context, String host, int port) {
        if (TextUtils.isEmpty(host) || port == 0)
            return;

        PushSPUtil.getInstance().put(context, "jdpush_short_host", host);
        PushSPUtil.getInstance().put(context, "jdpush_short_port", port);
    }
}
