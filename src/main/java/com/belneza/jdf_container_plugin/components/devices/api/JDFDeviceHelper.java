/*
 * Forwards device and app info queries to the component registered as "jddevices" and returns its
 * maps unchanged.
 */
package com.belneza.jdf_container_plugin.components.devices.api;

import android.content.Context;

import com.belneza.jdf_container_plugin.components.devices.protocol.IJDFDevice;
import com.belneza.jdf_container_plugin.container.JDFContainer;

import java.util.Map;

/**
 * Static facade over the "jddevices" component; without one the answers are null.
 */
public class JDFDeviceHelper {
    private static IJDFDevice getDeviceComponent() {
        // The cast throws ClassCastException if "jddevices" holds an object of another type.
        return (IJDFDevice) JDFContainer.getComponent("jddevices");
    }

    public static Map<String, Object> getAndroidDeviceInfo(Context context) {
        return null != getDeviceComponent() ? getDeviceComponent().getAndroidDeviceInfo(context) : null;
    }

    public static Map<String, Object> getAppInfo(Context context) {
        return null != getDeviceComponent() ? getDeviceComponent().getAppInfo(context) : null;
    }
}
