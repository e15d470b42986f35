/*
 * Declares typed reads that take a default, writes, remove and clear that report success as a
 * boolean, a string-list read and write pair, and getAll for the whole store.
 */
package com.belneza.jdf_container_plugin.components.sharedpreferences.protocol;

import java.util.List;
import java.util.Map;

/**
 * Contract for the "jdfsp" component: key-value storage.
 */
public interface IJDFSp {
    boolean getBool(String key, boolean defValue);

    int getInt(String key, int defValue);

    String getString(String key, String defValue);

    List<String> getStringList(String key);

    boolean putBool(String key, Boolean value);

    boolean putInt(String key, Integer value);

    boolean putString(String key, String value);

    boolean putStringList(String key, List<String> value);

    boolean remove(String key);

    boolean clear();

    Map<String, ?> getAll();
}
