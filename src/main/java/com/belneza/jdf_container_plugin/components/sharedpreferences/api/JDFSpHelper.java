/*
 * Forwards key-value reads and writes to the component registered as "jdfsp", looking it up again
 * for every call. When none is registered, reads return the caller's default, or null for
 * getStringList and getAll, and every write, remove and clear returns false without touching
 * storage.
 */
package com.belneza.jdf_container_plugin.components.sharedpreferences.api;

import com.belneza.jdf_container_plugin.components.sharedpreferences.protocol.IJDFSp;
import com.belneza.jdf_container_plugin.container.JDFContainer;

import java.util.List;
import java.util.Map;

/**
 * Static facade over the "jdfsp" component. Without one, reads give the default (or null) and
 * writes give false.
 */
public class JDFSpHelper {
    private static IJDFSp getSpComponent() {
        return (IJDFSp) JDFContainer.getComponent("jdfsp");
    }

    public static boolean getBool(String key, boolean defValue) {
        return null != getSpComponent() ? getSpComponent().getBool(key, defValue) : defValue;
    }

    public static int getInt(String key, int defValue) {
        return null != getSpComponent() ? getSpComponent().getInt(key, defValue) : defValue;
    }

    public static String getString(String key, String defValue) {
        return null != getSpComponent() ? getSpComponent().getString(key, defValue) : defValue;
    }

    /**
     * Null here differs from JDFSpModule, which answers an absent key with an empty list.
     */
    public static List<String> getStringList(String key) {
        return null != getSpComponent() ? getSpComponent().getStringList(key) : null;
    }

    public static boolean putBool(String key, Boolean value) {
        // The && stops before the call when no component exists, so false means either no
        // component or a failed write.
        return null != getSpComponent() && getSpComponent().putBool(key, value);
    }

    public static boolean putInt(String key, Integer value) {
        return null != getSpComponent() && getSpComponent().putInt(key, value);
    }

    public static boolean putString(String key, String value) {
        return null != getSpComponent() && getSpComponent().putString(key, value);
    }

    public static boolean putStringList(String key, List<String> value) {
        return null != getSpComponent() && getSpComponent().putStringList(key, value);
    }

    public static boolean remove(String key) {
        return null != getSpComponent() && getSpComponent().remove(key);
    }

    public static boolean clear() {
        return null != getSpComponent() && getSpComponent().clear();
    }

    public static Map<String, ?> getAll() {
        return null != getSpComponent() ? getSpComponent().getAll() : null;
    }
}
