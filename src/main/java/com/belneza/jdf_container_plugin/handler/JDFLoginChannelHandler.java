/*
 * Bridges login requests from the channel to JDFLoginHepler. onChannel logs only the parameter
 * names, picks the branch by method name, reads any needed strings with
 * JDFCommonUtils.getStringValueOf and passes them along with the result callback, which the helper
 * answers. isLogin, logout, getUserInfo, sendVerifyCode and getUserToken forward only the
 * callback.
 */
package com.belneza.jdf_container_plugin.handler;

import com.belneza.jdf_container_plugin.assistant.JDFCommonUtils;
import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.login.api.JDFLoginHepler;

import java.util.Map;

public class JDFLoginChannelHandler implements IJDFChannelHandler {
    @Override
    public String getModuleName() {
        return "jdf_login_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, Map<String, Object> intentMap, IJDFMessageResult<Map> mJDFMessageResult) {

        // 只记录参数名，不记录密码等敏感值
        JDFLogger.getLogger("JDFLogin").i( "moduleName=" + moduleName + " methodName=" + methodName
                + " intentMap=" + (intentMap == null ? "{}" : intentMap.keySet().toString()));


        if (methodName.equals("initLoginSdk")) {

            // Defaults when keys are missing: appId 0 and clientType 1. appName has no default
            // here and takes whatever getStringValueOf returns.
            int appId = 0;
            int clientType = 1;
            String appName ;

            appName = JDFCommonUtils.getStringValueOf(intentMap, "appName");

            if (null != intentMap && intentMap.containsKey("appId")) {
                // The int cast unboxes an Integer, so a null value throws NullPointerException and
                // a Long or Double throws ClassCastException.
                appId = (int) intentMap.get("appId");
            }

            if (null != intentMap && intentMap.containsKey("clientType")) {
                clientType = (int) intentMap.get("clientType");
            }
            // Logs the init values themselves, including appName, which the names-only log above
            // does not show.
            JDFLogger.getLogger("JDFLogin").i( "appId=" + appId + " appName=" + appName + " clientType=" + clientType);

            JDFLoginHepler.initLoginSdk(appId,appName,clientType,mJDFMessageResult);
        }
        else if (methodName.equals("login")) {

            String username = JDFCommonUtils.getStringValueOf(intentMap, "username");
            // The password is read here but is never written to any log line.
            String password = JDFCommonUtils.getStringValueOf(intentMap, "password");

            JDFLoginHepler.login(username,password,mJDFMessageResult);
        }
        else if (methodName.equals("isLogin")) {


            JDFLoginHepler.isLogin(mJDFMessageResult);
        }
        else if (methodName.equals("logout")) {

            JDFLoginHepler.logout(mJDFMessageResult);
        }

        else if (methodName.equals("getUserInfo")) {

            JDFLoginHepler.getUserInfo(mJDFMessageResult);
        }

        else if (methodName.equals("sendVerifyCode")) {

            JDFLoginHepler.sendVerifyCode(mJDFMessageResult);
        }
        else if (methodName.equals("loginByVerifyCode")) {

            // Phone number and code are both read as strings and passed on unchanged; no format
            // check happens in this handler.
            String phoneNumber = JDFCommonUtils.getStringValueOf(intentMap, "phoneNumber");
            String code = JDFCommonUtils.getStringValueOf(intentMap, "code");

            JDFLoginHepler.loginByVerifyCode(phoneNumber,code,mJDFMessageResult);
        }
        else if (methodName.equals("getUserToken")) {

            JDFLoginHepler.getUserToken(mJDFMessageResult);
        }
    }
}
