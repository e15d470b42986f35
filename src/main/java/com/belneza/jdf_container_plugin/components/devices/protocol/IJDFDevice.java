/*
 * Declares the two queries of the "jddevices" component; each returns a map of named values for
 * the given context.
 */
package com.belneza.jdf_container_plugin.components.devices.protocol;

import android.content.Context;

import java.util.Map;

/**
 * Contract for the "jddevices" component.
 */
public interface IJDFDevice {
    Map<String, Object> getAndroidDeviceInfo(Context context);

    Map<String, Object> getAppInfo(Context context);
}
