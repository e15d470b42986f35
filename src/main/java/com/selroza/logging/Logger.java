/*
 * Static debug logger that prefixes each message with the caller's simple class name, method and
 * line, then sends it to a pluggable printer or to Log.d.
 */
package com.selroza.logging;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static String tag = "applog";
    private static boolean enabled = true;
    public static LogPrinter printer;

    private static String formatLocation(StackTraceElement caller) {
        String callerClazzName = caller.getClassName();
        String location = String.format("%s.%s(Line:%d)",
                callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1)
                , caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(tag)) {
            location = tag + ":" + location;
        }
        return location;
    }

    /**
     * Nothing turns logging back on once this runs.
     */
    public static void disable() {
        enabled = false;
    }

    public static void debug(String log) {
        if (!enabled) {
            return;
        }
        StackTraceElement caller = getCaller();

        String formatTag = formatLocation(caller);
        // A set printer replaces Log.d entirely.
        if (printer != null) {
            printer.print(formatTag, log);
        } else {
            Log.d(formatTag, log);
        }
    }

    // index 4 skips the stack frames of the logger itself and points at the caller of debug()
    private static StackTraceElement getCaller() {
        return Thread.currentThread().getStackTrace()[4];
    }

    public interface LogPrinter {
        void print(String tag, String msg);
    }

}
