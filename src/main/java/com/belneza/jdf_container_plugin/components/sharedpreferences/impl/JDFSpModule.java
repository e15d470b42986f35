/*
 * Implements the "jdfsp" storage contract on one private SharedPreferences file opened in init.
 * Every write goes through its own editor and commit, which writes synchronously and reports
 * success, so each put, remove or clear is persisted before the method returns. Lists are saved as
 * the text of a JSON array and read back by parsing it.
 */
package com.belneza.jdf_container_plugin.components.sharedpreferences.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.belneza.jdf_container_plugin.components.sharedpreferences.protocol.IJDFSp;
import com.belneza.jdf_container_plugin.container.IJDFComponent;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "jdfsp" component over one SharedPreferences file. A string list is stored as a JSON array
 * text, which keeps its order.
 */
public class JDFSpModule implements IJDFSp, IJDFComponent {
    private static final String SP_NAME = "jdf_sp";
    /**
     * Null until init runs; the container calls init on registration, and every method needs that
     * to have happened.
     */
    private SharedPreferences sp;

    @Override
    public void init(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBool(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    @Override
    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        String text = sp.getString(key, null);
        // An absent key gives an empty list, never null.
        if (text == null) {
            return list;
        }
        try {
            // A string saved with putString that happens to parse, such as "[1,2]", also comes
            // back as a list, here ["1", "2"].
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Text that is not a JSON array, such as a plain value saved with putString, comes
            // back as a one-element list holding that text.
            list.add(text);
        }
        return list;
    }

    @Override
    public boolean putBool(String key, Boolean value) {
        return sp.edit().putBoolean(key, value).commit();
    }

    @Override
    public boolean putInt(String key, Integer value) {
        return sp.edit().putInt(key, value).commit();
    }

    @Override
    public boolean putString(String key, String value) {
        return sp.edit().putString(key, value).commit();
    }

    @Override
    public boolean putStringList(String key, List<String> value) {
        return sp.edit().putString(key, new JSONArray(value).toString()).commit();
    }

    @Override
    public boolean remove(String key) {
        return sp.edit().remove(key).commit();
    }

    @Override
    public boolean clear() {
        return sp.edit().clear().commit();
    }

    @Override
    public Map<String, ?> getAll() {
        return sp.getAll();
    }
}
