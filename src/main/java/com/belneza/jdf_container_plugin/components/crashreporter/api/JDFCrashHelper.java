/*
 * Forwards crash SDK setup and exception reports to the component the container holds under
 * "jdcrash", looking it up again on every call.
 */
package com.belneza.jdf_container_plugin.components.crashreporter.api;

import com.belneza.jdf_container_plugin.components.crashreporter.protocol.IJDFCrash;
import com.belneza.jdf_container_plugin.container.JDFContainer;

import java.util.List;
import java.util.Map;

/**
 * Static facade over the "jdcrash" component; every call does nothing without one.
 */
public class JDFCrashHelper {
    private static IJDFCrash getCrashComponent() {
        // The cast throws ClassCastException if a component of another type is registered under
        // this name.
        return (IJDFCrash) JDFContainer.getComponent("jdcrash");
    }

    public static void initCrashSdk(String appId, String userId, String versionName, int versionCode,
                                    String deviceId, String partner, boolean enableANR, boolean enableNative,
                                    boolean isDevelop, int reportDelay, List filters) {
        if (null != getCrashComponent()) {
            // The raw List is passed where List<String> is declared, so its element types are
            // never checked.
            getCrashComponent().initCrashSdk(appId, userId, versionName, versionCode, deviceId, partner,
                    enableANR, enableNative, isDevelop, reportDelay, filters);
        }
    }

    public static void reportException(String crashMessage, String crashStack, String moduleName,
                                       String moduleVersion, Map<String, String> exInfo) {
        if (null != getCrashComponent()) {
            // Arguments are passed by position: the message, stack, module name and module version
            // fill the interface's first four parameters in that order.
            getCrashComponent().reportException(crashMessage, crashStack, moduleName, moduleVersion, exInfo);
        }
    }
}
