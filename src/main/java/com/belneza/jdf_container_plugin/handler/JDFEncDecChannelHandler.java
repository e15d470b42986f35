/*
 * Routes encryption and decryption calls to JDFEncDecHelper, which receives the result callback
 * and answers the caller itself. data, key and encryptType are read from the map before dispatch,
 * whichever method is named. The two ECB methods use the supplied key, while the EcbOrBcb methods
 * take encryptType instead.
 */
package com.belneza.jdf_container_plugin.handler;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.encdec.api.JDFEncDecHelper;

import java.util.Map;

/**
 * 加解密组件Android侧处理类
 */
public class JDFEncDecChannelHandler implements IJDFChannelHandler {

    public static final String DES_ECB_TYPE = "1";
    public static final String DES_CBC_TYPE = "2";
    public static String KEY = "REPLACE_WITH_24CHAR_KEY!" ;// 长度为24的密钥

    @Override
    public String getModuleName() {
        return "jdf_encrypt_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, Map<String, Object> intentMap, IJDFMessageResult<Map> mJDFMessageResult) {

        // 只记录参数名，不记录数据和密钥
        JDFLogger.getLogger("JDFEncDec").i( "moduleName=" + moduleName + " methodName=" + methodName
                + " intentMap=" + (intentMap == null ? "{}" : intentMap.keySet().toString()));

        // These casts are unchecked, so a non-String value throws ClassCastException before any
        // method is matched. A null intentMap throws NullPointerException here, even though the
        // log line above tolerates it.
        String data = (String) intentMap.get("data");
        String key = (String) intentMap.get("key");
        String encType = (String) intentMap.get("encryptType");

        // Method names are matched exactly and case-sensitively with equals.
        if (methodName.equals("decryptThreeDESECB")) {

            JDFEncDecHelper.decryptThreeDESECB(data,key,mJDFMessageResult);

        }else if (methodName.equals("encryptThreeDESECB")) {

            JDFEncDecHelper.encryptThreeDESECB(data,key,mJDFMessageResult);

        }else if (methodName.equals("encryptThreeDesEcbOrBcb")) {

            JDFEncDecHelper.encryptThreeDesEcbOrBcb(data,encType,mJDFMessageResult);

        }else if (methodName.equals("decryptThreeDesEcbOrBcb")) {

            JDFEncDecHelper.decryptThreeDesEcbOrBcb(data,encType,mJDFMessageResult);
        }
    }
}
