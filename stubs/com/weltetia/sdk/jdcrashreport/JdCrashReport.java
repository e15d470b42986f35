// Stand-in for the maker's crash report SDK (not served by any registry): no upload; each report is
// appended as one JSON line to <files dir>/jdcrashreport/<appId>.log, where a run can read it.
package com.weltetia.sdk.jdcrashreport;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class JdCrashReport {
    private static final String TAG = "JdCrashReport";
    private static JDCrashReportConfig config;

    public static void init(JDCrashReportConfig reportConfig, boolean debugMode) {
        if (reportConfig.context == null || TextUtils.isEmpty(reportConfig.appId)) {
            throw new IllegalArgumentException("context and appId are required");
        }
        config = reportConfig;
        Log.i(TAG, "init appId=" + reportConfig.appId + " debug=" + debugMode + " file=" + reportFile(reportConfig));
    }

    /** The file the reports of an app id are kept in. */
    public static File reportFile(JDCrashReportConfig reportConfig) {
        return new File(new File(reportConfig.context.getFilesDir(), "jdcrashreport"), reportConfig.appId + ".log");
    }

    /** Keeps the report, unless init has not run or a filter occurs in its message or stack. */
    public static synchronized void postFlutterException(Throwable throwable, String buildId, String versionId, Map<String, String> others) {
        if (config == null) {
            Log.w(TAG, "not initialised, report dropped");
            return;
        }
        JSONArray stack = new JSONArray();
        for (StackTraceElement element : throwable.getStackTrace()) {
            stack.put(element.toString());
        }
        for (String filter : config.filters) {
            if (!TextUtils.isEmpty(filter) && (String.valueOf(throwable.getMessage()).contains(filter) || stack.toString().contains(filter))) {
                return;
            }
        }
        File file = reportFile(config);
        try {
            JSONObject report = new JSONObject();
            report.put("time", System.currentTimeMillis());
            report.put("appId", config.appId);
            report.put("userId", config.userId);
            report.put("versionName", config.versionName);
            report.put("versionCode", config.versionCode);
            report.put("deviceId", config.deviceUniqueId);
            report.put("partner", config.partner);
            report.put("message", throwable.getMessage());
            report.put("stack", stack);
            report.put("buildId", buildId);
            report.put("versionId", versionId);
            report.put("others", others == null ? new JSONObject() : new JSONObject(others));
            file.getParentFile().mkdirs();
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(report.toString() + "\n");
            }
            Log.i(TAG, "report kept in " + file);
        } catch (Exception e) {
            Log.e(TAG, "report not kept: " + e);
        }
    }
}
