/*
 * Android-side handler for the crash-capture channel: onChannel logs each call and routes it by
 * method name to setup, H5 URL check or exception report, and answers unknown names with
 * notImplemented. Setup reads typed parameters from the map and passes them to
 * JDFCrashHelper.initCrashSdk. Report collects string fields plus an optional extra-info map and
 * passes them to JDFCrashHelper.reportException. Both catch every Throwable and still answer
 * through success() with a result text, so error() is used only by the missing-parameter checks.
 */
package com.belneza.jdf_container_plugin.handler;

import android.text.TextUtils;

import com.belneza.jdf_container_plugin.assistant.JDFCommonUtils;
import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.crashreporter.api.JDFCrashHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 崩溃捕获组件Android侧处理类
 */
public class JDFCrashChannelHandler implements IJDFChannelHandler {
    /**
     * Passed as the error code to error() in the parameter checks below.
     */
    private static final String TAG = "JDFCrashChannelHandler";

    private static final String METHOD_SETUP_CRASH_SDK = "setupCrashSDK";
    private static final String METHOD_APPEND_H5_URL = "appendH5Url";
    private static final String METHOD_REPORT_EXCEPTION = "reportException";

    /**
     * Bound to the JDFCrashReporter logger in the constructor; onChannel looks up the same named
     * logger again instead of using this field.
     */
    private JDFLogger logger;

    public JDFCrashChannelHandler(){
        logger = JDFLogger.getLogger("JDFCrashReporter");
    }

    @Override
    public String getModuleName() {
        return "jdf_crash_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, Map<String, Object> intentMap, IJDFMessageResult<Map> mJDFMessageResult) {

        // intentMap is null-guarded only for this log line; setupCrashSDK and appendH5Url call
        // containsKey on it directly.
        JDFLogger.getLogger("JDFCrashReporter").i( "moduleName=" + moduleName + " methodName=" + methodName
                + " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));

        // A switch on a String throws NullPointerException if methodName is null.
        switch (methodName){
            case METHOD_SETUP_CRASH_SDK:
                setupCrashSDK(intentMap,mJDFMessageResult);
                break;

            case METHOD_APPEND_H5_URL:
                appendH5Url(intentMap,mJDFMessageResult);
                break;

            case METHOD_REPORT_EXCEPTION:
                reportException(intentMap,mJDFMessageResult);
                break;

            default:
                mJDFMessageResult.notImplemented();
        }
    }

    /**
     * 初始化崩溃捕获sdk
     * @param intentMap
     * @param mJDFMessageResult
     */
    private void setupCrashSDK(Map<String, Object> intentMap,  IJDFMessageResult<Map> mJDFMessageResult){


        // appId is the only required key; if it is absent, error() is sent and nothing else is
        // read.
        if ( !intentMap.containsKey("appId")) {

            logger.e("Init failed: No specified param 'appId'");
            mJDFMessageResult.error(TAG, "Init Failed", "No specified param 'appId'");
            return;
        }

        try {
        // 获取参数
        String appId = (String) intentMap.get("appId");
        String userId = (String) intentMap.get("userId");
        String versionName = (String) intentMap.get("versionName");
        // Defaults used when a key is absent: versionCode 0, both capture switches off,
        // reportDelay 0 and isDevelop false.
        int versionCode = 0;
        String deviceId = (String) intentMap.get("deviceId");

        String partner = (String) intentMap.get("partner");
        boolean enableANR = false;
        boolean enableNative = false;

        List filters =  (List) intentMap.get("filters");
        int reportDelay = 0;
        boolean isDevelop = false;

        // The String values were already read above, so these containsKey checks assign the same
        // values again.
        if (intentMap.containsKey("userId")) {
            userId = (String) intentMap.get("userId");
        }

        if (intentMap.containsKey("versionName")) {
            versionName = (String) intentMap.get("versionName");
        }

        if (intentMap.containsKey("versionCode")) {
            // The cast unboxes directly, so a key that is present with a null value throws
            // NullPointerException, and a non-Integer value throws ClassCastException; both end in
            // the catch below.
            versionCode = (Integer) intentMap.get("versionCode");
        }

        if (intentMap.containsKey("deviceId")) {
            deviceId = (String) intentMap.get("deviceId");
        }

        if (intentMap.containsKey("partner")) {
            partner = (String) intentMap.get("partner");
        }

        if (intentMap.containsKey("enableANR")) {
            enableANR = (Boolean) intentMap.get("enableANR");
        }

        if (intentMap.containsKey("enableNative")) {
            enableNative = (Boolean) intentMap.get("enableNative");
        }

        if (intentMap.containsKey("filters")) {
            filters = (List) intentMap.get("filters");
        }

        if (intentMap.containsKey("reportDelay")) {
            // The same unboxing rule applies to reportDelay and isDevelop: the value must be a
            // non-null Integer or Boolean.
            reportDelay = (int) intentMap.get("reportDelay");
        }

        if (intentMap.containsKey("isDevelop")) {
            isDevelop = (boolean) intentMap.get("isDevelop");
        }

            // The argument order differs from the reading order: isDevelop comes before
            // reportDelay, and filters is last.
            JDFCrashHelper.initCrashSdk(appId, userId, versionName, versionCode,
                    deviceId, partner, enableANR, enableNative, isDevelop, reportDelay,
                    filters);

            HashMap<String, String> results = new HashMap<>();
            results.put("result","init crash successful");

            mJDFMessageResult.success(results);

        } catch (Throwable e) {
            HashMap<String, String> results = new HashMap<>();
            results.put("result","init crash sdk fail");
            mJDFMessageResult.success(results);
        }
    }

    /**
     * 校验H5 url参数
     */
    private void appendH5Url(Map<String, Object> intentMap, IJDFMessageResult<Map> mJDFMessageResult){

        if (!intentMap.containsKey("url")) {
            mJDFMessageResult.error(TAG, "Append Url Failed", "No specified param 'url'");
            return ;
        }

        // No try block surrounds this cast, so a non-String url throws ClassCastException out of
        // onChannel.
        String url = (String) intentMap.get("url");
        // TextUtils.isEmpty treats both null and an empty string as empty, so a url key mapped to
        // null is rejected here.
        if (TextUtils.isEmpty(url)) {

            mJDFMessageResult.error(TAG, "Append Url Failed", "Param 'url' is empty");
            return ;
        }

    }
    /**
     * 上报Crash
     * @param intentMap
     */
    private void reportException(Map<String, Object> intentMap, final IJDFMessageResult<Map> mJDFMessageResult){

        final HashMap<String, String> results = new HashMap<>();

        try {
            // 获取参数
            String crashMessage = JDFCommonUtils.getStringValueOf(intentMap, "crashMessage");
            String crashStack = JDFCommonUtils.getStringValueOf(intentMap, "crashStack");
            String crashModuleName = JDFCommonUtils.getStringValueOf(intentMap, "crashModuleName");
            String crashModuleVersion = JDFCommonUtils.getStringValueOf(intentMap, "crashModuleVersion");

            Map<String, String> crashMap = new HashMap<>();
            // exInfo is copied only when it is a Map; null or any other type leaves crashMap
            // empty. The entries inside are not checked to be Strings at this step.
            if (intentMap.containsKey("exInfo")) {
                if (intentMap.get("exInfo") != null
                        && intentMap.get("exInfo") instanceof Map) {
                    crashMap.putAll((Map<String, String>) intentMap.get("exInfo"));// 这里只支持string
                }
            }

            JDFCrashHelper.reportException(crashMessage, crashStack, crashModuleName,
                    crashModuleVersion, crashMap);

            // The result text appends the crash message; for example, crashMessage "NPE at init"
            // gives "report crash successful NPE at init".
            results.put("result", "report crash successful " + crashMessage);
            mJDFMessageResult.success(results);
        } catch(Throwable e){

            // On failure the exception message is appended instead, and success() is still used
            // for the reply.
            results.put("result","report crash fail " + e.getMessage());
            mJDFMessageResult.success(results);
        }
    }
}
