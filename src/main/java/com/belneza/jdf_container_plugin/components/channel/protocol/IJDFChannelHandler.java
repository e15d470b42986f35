package com.belneza.jdf_container_plugin.components.channel.protocol;

import java.util.Map;

/**
 * Handles the calls of one channel, named by getModuleName.
 */
public interface IJDFChannelHandler {
    String getModuleName();

    void onChannel(String moduleName, String methodName, Map<String, Object> intentMap, IJDFMessageResult<Map> result);
}
