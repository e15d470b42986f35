/*
 * Bridges Flutter crash reports into a native crash-reporting SDK. init must run first, because
 * initCrashSdk builds the SDK configuration from the stored Context. reportException turns a Dart
 * error message into a Throwable whose stack trace is parsed from Dart-style frames, then posts it
 * with build and version data. Optional string settings reach the config builder only when
 * non-empty, while the flags, version code and delay are always set.
 */
package com.belneza.jdf_crash_plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belneza.jdf_container_plugin.components.crashreporter.protocol.IJDFCrash;
import com.belneza.jdf_container_plugin.container.IJDFComponent;
import com.weltetia.sdk.jdcrashreport.JDCrashReportConfig;
import com.weltetia.sdk.jdcrashreport.JdCrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JDFCrashModule implements
        IJDFCrash,
        IJDFComponent
{
    private static final String TAG = JDFCrashModule.class.getSimpleName();
    /**
     * Set by init and read only by initCrashSdk, which takes its application context.
     */
    private Context mContext;
    @Override
    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * For "#0      Foo.bar (package:app/main.dart:42)", group 1 is "#0      Foo", group 2 is "bar
     * " with its trailing space, group 3 is "package:app/main.dart" and group 4 is "42".
     */
    private final Pattern TRACE_PATTERN = Pattern.compile("(#[0-9]+ +[\\S]+)\\.(.+ )\\((package:[\\S]+):([0-9]+)\\)");

    @Override
    public void reportException(String errorType, String errorMessage, String buildId, String versionId, Map<String, String> others) {
        // The message is used only to build frames; the Throwable's own message is errorType.
        JdCrashReport.postFlutterException(createThrowable(errorType, errorMessage), buildId, versionId, others);
    }

    /**
     * 初始化
     *
     * @param appId          appId
     * @param userId         用户id
     * @param versionName    应用的versionName
     * @param versionCode    应用的版本号
     * @param uid            deviceId
     * @param partnerName    渠道名
     * @param openAnrMonitor 是否打开ANR监控
     *                       false : 关闭，true : 打开
     * @param enableNative   是否上报原生Crash异常数据
     *                       false : 关闭，true : 打开
     * @param debugMode      是否为DEBUG模式
     *                       false : 关闭，true : 打开
     * @param reportDelay    上报crash信息延时
     * @param filters        过滤规则
     */
    @Override
    public void initCrashSdk(String appId, String userId, String versionName, int versionCode, String uid,
                             String partnerName, boolean openAnrMonitor, boolean enableNative,
                             boolean debugMode, int reportDelay, List<String> filters) {
        Log.e(TAG, "mContext="+mContext);
        JDCrashReportConfig.Builder configBuilder = new JDCrashReportConfig.Builder()
                .setContext(mContext.getApplicationContext()).setAppId(appId);
        // Empty or null strings are skipped, so these setters never receive empty values.
        if (!TextUtils.isEmpty(userId)) {
            configBuilder.setUserId(userId);
        }
        if (!TextUtils.isEmpty(versionName)) {
            configBuilder.setVersionName(versionName);
        }
        configBuilder.setVersionCode(versionCode);

        if (!TextUtils.isEmpty(uid)) {
            configBuilder.setDeviceUniqueId(uid);
        }
        if (!TextUtils.isEmpty(partnerName)) {
            configBuilder.setPartner(partnerName);
        }
        configBuilder.setEnableAnr(openAnrMonitor);
        configBuilder.setEnableNative(enableNative);
        configBuilder.setReportDelay(reportDelay);
        // A null or empty list adds no filters; otherwise the list is copied into an array of
        // exactly its size.
        if (filters != null && filters.size() > 0) {
            String[] newArr = new String[filters.size()];
            Log.e(TAG, filters.get(0));
            configBuilder.addFilters(filters.toArray(newArr));
        }
        // debugMode goes to init itself rather than through the builder.
        JdCrashReport.init(configBuilder.build(), debugMode);
    }

    /**
     * Frames are added in match order, so the first Dart frame becomes element 0, the top of the
     * trace. Text that does not match is skipped, and a message with no frames yields an empty
     * trace.
     */
    private Throwable createThrowable(String errorType, String errorMessage) {
        Matcher m = TRACE_PATTERN.matcher(errorMessage);
        List<StackTraceElement> stackTrace = new ArrayList<>();
        while (m.find()) {
            String className = m.group(1);
            String methodName = m.group(2);
            String fileName = m.group(3);
            int line = Integer.parseInt(m.group(4));
            stackTrace.add(new StackTraceElement(className, methodName, fileName, line));
        }
        // The trace captured at construction, pointing at this method, is replaced entirely by the
        // parsed frames.
        Throwable throwable = new Throwable(errorType);
        throwable.setStackTrace(stackTrace.toArray(new StackTraceElement[stackTrace.size()]));
        return throwable;
    }

}
