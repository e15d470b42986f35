/*
 * Forwards performance-monitoring events from a channel message to JDFPerfMonitorHelper, choosing
 * the helper call by methodName. onChannel logs the call and reads all four string arguments from
 * intentMap, whatever the method. It then switches on methodName. Trace calls use the "data" key,
 * request and network calls use "functionId", and the error paths also pass "errCode" and
 * "errMsg". Any exception raised while reading the map or calling the helper is caught and
 * dropped. messageResult is never answered, so the caller gets no reply either way.
 */
package com.belneza.jdf_container_plugin.handler;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.perfmonitor.api.JDFPerfMonitorHelper;

import java.util.Map;

public class JDFPerfMonitorChannelHandler implements IJDFChannelHandler {

    private final static String TAG = JDFPerfMonitorChannelHandler.class.getSimpleName();

    @Override
    public String getModuleName() {
        return "jdf_perfmonitor_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, final Map<String, Object> intentMap, IJDFMessageResult<Map> messageResult) {
        JDFLogger.getLogger("JDFPerfMoni").i("moduleName=" + moduleName + " methodName=" + methodName +
                " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));
        // A null intentMap, a non-String value under any of the four keys, or a null methodName in
        // the switch all throw inside this block and end the call silently.
        try {
            String traceKey = (String) intentMap.get("data");
            String functionId = (String) intentMap.get("functionId");
            String errMsg = (String) intentMap.get("errMsg");
            String code = (String) intentMap.get("errCode");
            // Method names with no matching case fall through to default and do nothing.
            switch (methodName) {
                case "newTrace":
                    JDFPerfMonitorHelper.startTraceTime(traceKey);
                    break;
                case "getTrace":
                    JDFPerfMonitorHelper.finishTraceTime(traceKey);
                    break;
                case "onRequest":
                    JDFPerfMonitorHelper.onRequestBegin(functionId);
                    break;
                case "onResponse":
                    JDFPerfMonitorHelper.onResponceSuccess(functionId);
                    break;
                case "onResponseError":
                    JDFPerfMonitorHelper.onResponseError(functionId, code, errMsg);
                    break;
                case "beginNetwork":
                    JDFPerfMonitorHelper.beginNetwork(functionId);
                    break;
                case "endNetwork":
                    JDFPerfMonitorHelper.endNetwork(functionId, code, errMsg);
                    break;
                case "sendRender":
                    // "sendRender" takes no arguments, so the four values read above go unused
                    // here.
                    JDFPerfMonitorHelper.onFirstRender();
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {

        }
    }
}
