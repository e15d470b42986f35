/*
 * A singleton whose e and i methods pass the tag, message and throwable unchanged to
 * android.util.Log, with no filtering.
 */
package com.jd.push.common.util;

import android.util.Log;

/**
 * The push library's log front over android.util.Log.
 */
public class LogUtils {

    private static final LogUtils INSTANCE = new LogUtils();

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
