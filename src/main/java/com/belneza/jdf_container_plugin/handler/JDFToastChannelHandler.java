/*
 * Shows a toast from channel arguments. "show" calls JDFToastHelper.showToast and
 * "showCustomToast" calls showCustomToast, both with the same message, duration and type. Neither
 * replies through messageResult, and other method names are ignored.
 */
package com.belneza.jdf_container_plugin.handler;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.toast.api.JDFToastHelper;

import java.util.Map;

///////////////////////////////////////////////////////////////////////////
// Toast包
///////////////////////////////////////////////////////////////////////////
public class JDFToastChannelHandler implements IJDFChannelHandler {

    @Override
    public String getModuleName() {
        return "jdf_toast_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, final Map<String, Object> intentMap, IJDFMessageResult<Map> messageResult) {
        JDFLogger.getLogger("JDFToast").i("moduleName=" + moduleName + " methodName=" + methodName + " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));

        // Defaults for absent keys are an empty message, duration 0 and type 2.
        String msg = intentMap.containsKey("msg") ? (String) intentMap.get("msg") : "";
        // The (int) cast unboxes an Integer. A value of another type throws ClassCastException,
        // and a key present with a null value throws NullPointerException; neither is caught here.
        int duration = intentMap.containsKey("duration") ? (int) intentMap.get("duration") : 0;
        int type = intentMap.containsKey("type") ? (int) intentMap.get("type") : 2;

        if (methodName.equals("show")) {
            JDFToastHelper.showToast(msg, duration, type);
        } else if (methodName.equals("showCustomToast")) {
            JDFToastHelper.showCustomToast(msg, duration, type);
        }
    }
}
