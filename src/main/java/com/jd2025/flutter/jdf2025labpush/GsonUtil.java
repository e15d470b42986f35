/*
 * Holds one Gson, created when the class loads, and hands it out; the private constructor stops
 * anyone creating instances.
 */
package com.jd2025.flutter.jdf2025labpush;

import com.google.gson.Gson;

/**
 * The app's one shared Gson.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static Gson instance() {
        return GSON;
    }
}
