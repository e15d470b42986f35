/*
 * Builds a Request for JDFNetworkHelper from a channel call and turns its callback into a reply.
 * configMap entries and params are merged into one parameter map, and url, method, header and
 * paramsBody are copied across. Whichever callback fires fills resultMap. Every outcome, errors
 * and failures included, is sent with success(), so the caller tells them apart by which of the
 * keys success, fail, httpCode and complete are present.
 */
package com.belneza.jdf_container_plugin.handler;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.network.api.JDFNetworkHelper;
import com.belneza.jdf_container_plugin.components.network.internal.NetCallBack;
import com.belneza.jdf_container_plugin.components.network.internal.Request;

import java.util.HashMap;
import java.util.Map;

//网络请求处理类
public class JDFNetworkChannelHandler implements IJDFChannelHandler {

    private final static String TAG = "JDFNetworkChannelHandler";
    /**
     * These constants are the keys of the reply map that the callbacks fill.
     */
    private final static String complete = "complete";
    private final static String success = "success";
    private final static String httpCode = "httpCode";
    private final static String KEY_FASTJSON= "fastjson";
    private final static String fail = "fail";
    private final static String KEY_HOST = "host";
    private final static String KEY_HOST_BETA = "host_beta";
    private final static String KEY_TIME_OUT = "timeout";
    private final static String KEY_IS_BATA = "isBata";


    @Override
    public String getModuleName() {
        return "jdf_net_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, Map<String, Object> intentMap, IJDFMessageResult<Map> mJDFMessageResult) {

        JDFLogger.getLogger("JDFNetwork").i( "moduleName=" + moduleName + " methodName=" + methodName
                + " intentMap=" + (intentMap == null ? "{}" : intentMap.keySet().toString()));

        // Both casts accept null, which only skips the matching merge below; intentMap itself must
        // be non-null.
        HashMap configMap = (HashMap) intentMap.get("configMap");
        Map params = (Map)intentMap.get("params");

        HashMap<String, Object> requestParams = new HashMap<>();

        if (null != configMap) {
            JDFLogger.getJDFLogger().i("configMap=" + configMap.toString());

            // configMap is merged first and params second, so a key in both keeps the params
            // value; for example, timeout 10 in configMap and timeout 30 in params sends 30.
            requestParams.putAll(configMap);
        }

        if (null != params) {

            requestParams.putAll(params);
        }

        Request request = new Request();

        request.url = (String) intentMap.get("url");
        request.method = (String) intentMap.get("method");

        // header and paramsBody are passed through as they are; a Map that is not a HashMap throws
        // ClassCastException.
        request.headers = (HashMap<String, Object>) intentMap.get("header");

        request.params = requestParams;

        request.paramsBody = (HashMap<String, Object>) intentMap.get("paramsBody");

        JDFLogger.getLogger("JDFNetwork").i( "request.params=" + requestParams.keySet().toString());

        // Shared by the three callbacks; each one writes its own keys and then sends the map.
        final HashMap<String, Object> resultMap = new HashMap<>();

        JDFNetworkHelper.request(request, new NetCallBack() {
            @Override
            public void success(Object result) {

                // The result is cast to String, and httpCode is set to 200 here rather than read
                // from the response.
                resultMap.put(success, (String) result);
                resultMap.put(httpCode, 200);
                resultMap.put(complete, "request successful");

                mJDFMessageResult.success(resultMap);

                JDFLogger.getLogger("JDFNetwork").i( "request success->>>>>>" + resultMap.toString());

            }

            @Override
            public void onError(String code, String msg) {
                HashMap<String, String> error = new HashMap<>();
                error.put("code", code);
                error.put("msg", msg);
                resultMap.put(fail, error);
                // On this path httpCode holds the String code from onError, whereas the success
                // path stores the Integer 200.
                resultMap.put(httpCode, code);
                resultMap.put(complete, "request onError：" + msg);

                mJDFMessageResult.success(resultMap);

                JDFLogger.getLogger("JDFNetwork").i( "request onError->>>>>>" + resultMap.toString());
            }

            @Override
            public void onFailure(Exception e) {

                // onFailure sets no httpCode, and fail holds only the exception message, not the
                // code and msg map that onError builds.
                resultMap.put(fail, e.getMessage());

                resultMap.put(complete, "request onFailure：" + e.getMessage());

                mJDFMessageResult.success(resultMap);

                JDFLogger.getLogger("JDFNetwork").i( "request onFailure->>>>>>" + resultMap.toString());
            }
        });



    }

}
