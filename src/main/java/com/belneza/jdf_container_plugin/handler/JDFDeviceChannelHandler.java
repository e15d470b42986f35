/*
 * Answers device-information requests by passing the stored Context to JDFDeviceHelper and
 * returning what it gives through success(). It recognizes only getAndroidDeviceInfo and
 * getAppInfo. The method name is compared with equals, so a null name throws NullPointerException.
 */
package com.belneza.jdf_container_plugin.handler;

import android.content.Context;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.devices.api.JDFDeviceHelper;

import java.util.Map;

/**
 * 设备信息处理类
 */
public class JDFDeviceChannelHandler implements IJDFChannelHandler {
    private static final String TAG = "JDFDeviceChannelHandler";

    /**
     * Supplied at construction and reused for every request for as long as the handler exists.
     */
    private final Context context;

    public JDFDeviceChannelHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getModuleName() {
        return "jdf_deviceinfo_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, Map<String, Object> intentMap, IJDFMessageResult<Map> mJDFMessageResult) {

        JDFLogger.getLogger("JDFDevice").i( "moduleName=" + moduleName + " methodName=" + methodName
                + " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));

        if (methodName.equals("getAndroidDeviceInfo")) {

           mJDFMessageResult.success(JDFDeviceHelper.getAndroidDeviceInfo(context));
        }
        else if (methodName.equals("getAppInfo")) {

           mJDFMessageResult.success(JDFDeviceHelper.getAppInfo(context));
        }
    }
}
