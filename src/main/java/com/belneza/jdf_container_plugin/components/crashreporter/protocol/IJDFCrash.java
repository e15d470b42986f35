/*
 * Declares the two calls JDFCrashHelper makes on the crash component: SDK setup, and reporting an
 * exception with extra key-value info.
 */
package com.belneza.jdf_container_plugin.components.crashreporter.protocol;

import java.util.List;
import java.util.Map;

/**
 * Contract for the "jdcrash" component: the crash report SDK.
 */
public interface IJDFCrash {
    void reportException(String errorType, String errorMessage, String buildId, String versionId, Map<String, String> others);

    void initCrashSdk(String appId, String userId, String versionName, int versionCode, String uid,
                      String partnerName, boolean openAnrMonitor, boolean enableNative,
                      boolean debugMode, int reportDelay, List<String> filters);
}
