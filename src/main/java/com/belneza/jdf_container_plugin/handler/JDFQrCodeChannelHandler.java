/*
 * Answers the "scanCode" channel method by starting a scan through JDFScanHelper and replying
 * asynchronously once the callback fires. The reply is a new map with the scanned text under the
 * key "success". intentMap is only logged, and other method names get no reply.
 */
package com.belneza.jdf_container_plugin.handler;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.qrcode.api.JDFScanHelper;
import com.belneza.jdf_container_plugin.components.qrcode.internal.ScanCodeCallback;

import java.util.HashMap;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////
//二维码包
///////////////////////////////////////////////////////////////////////////
public class JDFQrCodeChannelHandler implements IJDFChannelHandler {

    private final static String TAG = JDFQrCodeChannelHandler.class.getSimpleName();

    @Override
    public String getModuleName() {
        return "jdf_qr_code_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, final Map<String, Object> intentMap, final IJDFMessageResult<Map> messageResult) {
        JDFLogger.getLogger("JDFScan").i("moduleName=" + moduleName + " methodName=" + methodName + " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));
        // methodName.equals is called on it directly, so a null methodName throws here.
        if (methodName.equals("scanCode")) {
            JDFScanHelper.scanCode(new ScanCodeCallback() {
                public void scanResult(String scanContent) {
                    Map result = new HashMap<>();
                    // HashMap accepts null, so a null scanContent is still sent as a success with
                    // a null value.
                    result.put("success", scanContent);
                    messageResult.success(result);
                }
            });
        }
    }

}
