/*
 * Collects device, network, package and storage-path details into one map and keeps a persistent
 * per-install id. init caches the application context and a ConnectivityManager in static fields,
 * and the other helpers read those fields. init must be called with a non-null context before
 * getPlatformInfoMap or getUUID, because both dereference appContext without a null check.
 * getAppName, getPackageName and getNetType do check for null and return "" or "error" instead.
 */
package com.belneza.jdf_container_plugin.components.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import io.flutter.util.PathUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 获取平台信息
 */
public class PlatformHelper {
    private static Context appContext;
    private static ConnectivityManager connectivityManager;

    /**
     * Switching to the application context stops the static field from holding on to an Activity.
     * The ConnectivityManager is fetched once here and reused by each later getNetType call. A
     * null context leaves both fields null.
     */
    public static void init(Context context) {
        if(context != null){
            context = context.getApplicationContext();
        }
        appContext = context;
        connectivityManager = appContext == null ? null : (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Builds a new map on every call, so callers may change it freely. Most values are Strings,
     * but "version" holds the nested map from getBuildVersionMap. The "platformId" entry comes
     * from getUUID, which also writes the id to preferences.
     */
    public static Map<String, Object> getPlatformInfoMap() {
        Map<String, Object> platformMap = new HashMap<>();
        platformMap.put("platform", "android");
        platformMap.put("platformVersion", "");
        platformMap.put("platformId", PlatformHelper.getUUID());
        platformMap.put("platformAbi", getSystemAbi());
        platformMap.put("platformLocale","");
        platformMap.put("platformScreenWidth", "0");
        platformMap.put("platformScreenHeight", "0");
        platformMap.put("board", "");
        platformMap.put("brand", Build.BRAND);
        platformMap.put("model", Build.MODEL);
        platformMap.put("version", getBuildVersionMap());
        platformMap.put("netType", getNetType(connectivityManager));
        platformMap.put("netIp", "0.0.0.0");
        platformMap.put("netMac", "00:00:00:00:00:00");
        platformMap.put("packageAppName", getAppName(appContext));
        platformMap.put("packagePkgName", getPackageName(appContext));
        platformMap.put("packageVersionCode", "");
        platformMap.put("packageVersionName", "");
        platformMap.put("pathAppSupport", PathUtils.getFilesDir(appContext));
        platformMap.put("pathAppDocument", PathUtils.getDataDirectory(appContext));
        platformMap.put("pathAppTemp", appContext.getCacheDir().getAbsolutePath());
        return platformMap;
    }

    public static Map<String, Object> getBuildVersionMap(){
        Map<String, Object> buildVersionMap = new HashMap<>();
        buildVersionMap.put("release","");
        return buildVersionMap;
    }

    public static String getAppName(Context context) {
        if (context!=null) {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return "";
    }

    public static String getPackageName(Context context) {
        if (context!=null) {
            return context.getPackageName();
        }
        return "";
    }


    /**
     * Returns "error" when no manager was cached, and "" when there is no active network or it is
     * not both connected and available. Otherwise the type maps to a lowercase label: TYPE_WIFI
     * gives "wifi", and an unlisted type such as TYPE_MOBILE_FOTA gives "unknown".
     */
    public static String getNetType(ConnectivityManager connMgr){
        if (connMgr!=null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if(networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()){
                return "";
            }
            int networkType = networkInfo.getType();
            String netType;
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                // hidden mobile network types
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    netType = "mobile";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = "wifi";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    netType = "wimax";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    netType = "bluetooth";
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    netType = "dummy";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    netType = "ethernet";
                    break;
                // hidden proxy network type
                case 16:
                    netType = "proxy";
                    break;
                case ConnectivityManager.TYPE_VPN:
                    netType = "vpn";
                    break;
                default:
                    netType = "unknown";
                    break;
            }
            return netType.toLowerCase(Locale.getDefault());
        }
        return "error";
    }


    /**
     * Reads "uuid" and falls back to a freshly generated random UUID, so the first call creates an
     * id and the write-back stores it. Later calls read that stored value and keep returning the
     * same id. The value is trimmed before storing but lowercased only on return. apply() writes
     * asynchronously. "unknown" is returned only when the stored value is blank.
     */
    public static String getUUID() {
        // The stored id is private to this app.
        SharedPreferences preferences = appContext.getSharedPreferences("jdf_platform", Context.MODE_PRIVATE);
        String localUUId = preferences.getString("uuid", UUID.randomUUID().toString());
        if(localUUId == null || "".equals(localUUId.trim())){
            return "unknown";
        }
        preferences.edit().putString("uuid",localUUId.trim()).apply();
        return localUUId.trim().toLowerCase(Locale.getDefault());
    }


    /**
     * Below API 21 only the single CPU_ABI field exists. From API 21 on, the first entry of
     * SUPPORTED_ABIS is the device's preferred ABI.
     */
    public static String getSystemAbi() {
        if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Build.CPU_ABI;
        } else {
            return Build.SUPPORTED_ABIS[0];
        }
    }


}
