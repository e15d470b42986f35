/*
 * Bridges statistics calls to JDFMtaHelper. setDebug switches helper logging and the isDebug flag,
 * initJdMtaSdk passes four string settings to the SDK, the track methods forward the whole map and
 * echo one identifying field back, and onResume and onPause mark the page active or inactive.
 * isDebug lives on this handler instance; once it is set, page, exposure and custom track calls
 * also show a long Toast. Only initJdMtaSdk catches exceptions.
 */
package com.belneza.jdf_container_plugin.handler;

import android.content.Context;
import android.widget.Toast;

import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.mta.api.JDFMtaHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * mta通道处理类
 */
public class JDFMtaChannelHandler implements IJDFChannelHandler {
    private final Context context;
    /**
     * Changed only by setDebug and false until then, so a new handler shows no Toasts.
     */
    private boolean isDebug=false;

    public JDFMtaChannelHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getModuleName() {
        return "jdf_mta_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, Map<String, Object> intentMap, IJDFMessageResult<Map> mJDFMessageResult) {

        JDFLogger.getLogger("JDFMta").i( "moduleName=" + moduleName + " methodName=" + methodName
                + " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));

        // Read only by initJdMtaSdk, but created on every call whatever the branch.
        HashMap<String, Object> map=new HashMap<String, Object>();

        if (methodName.equals("setDebug")) {

            // The boolean cast unboxes, so a missing or null isDebug throws NullPointerException
            // before success() is sent.
            isDebug=(boolean)intentMap.get("isDebug");

            JDFMtaHelper.showLog(isDebug);

            // Replies with null first; the Toast is shown after the reply.
            mJDFMessageResult.success(null);

            if (isDebug) {
                Toast.makeText(context,"set debug successful", Toast.LENGTH_LONG).show();
            }

        }else if (methodName.equals("initJdMtaSdk")) {

            // Each setting defaults to an empty string, so absent keys reach initMtaSdk as ""
            // rather than null; a key that is present with a null value still passes null.
            String siteId = "";
            String channel = "";
            String deviceId = "";
            String deviceType = "";

            try {

                if (intentMap.containsKey("site_id")) {
                    siteId = (String) intentMap.get("site_id");
                }

                if (intentMap.containsKey("channel")) {
                    channel = (String) intentMap.get("channel");
                }

                if (intentMap.containsKey("deviceId")) {
                    deviceId = (String) intentMap.get("deviceId");
                }

                if (intentMap.containsKey("deviceType")) {
                    deviceType = (String) intentMap.get("deviceType");
                }

                JDFMtaHelper.initMtaSdk(siteId,channel,deviceId,deviceType);

                // The reply map holds success true, or success false plus msg with the exception
                // message.
                map.put("success", true);

                mJDFMessageResult.success(map);

            } catch (Throwable e) {

                map.put("success", false);
                map.put("msg", e.getMessage());
                mJDFMessageResult.success(map);
            }

        }
        else if (methodName.equals("trackClickEvent")) {
            // mta统计
            JDFMtaHelper.trackClickEvent(intentMap);

            // 返回结果
            String event_id = (String) intentMap.get("cls");
            // Click events echo the value under cls, while exposure and custom events echo eid;
            // for example, cls "home_btn" gives "trackClickEvent is successful and event_id is
            // home_btn". This branch never shows a Toast.
            HashMap<String, String> results = new HashMap<>();
            results.put("result", "trackClickEvent is successful and event_id is " + event_id);
            mJDFMessageResult.success(results);

        } else if (methodName.equals("trackPageEvent")) {

            JDFMtaHelper.trackPageEvent(intentMap);

            // If page_id is missing, string concatenation puts the text "null" into the reply.
            String page_id = (String) intentMap.get("page_id");
            HashMap<String, String> results = new HashMap<>();
            results.put("result", "trackPageEvent is successful and page_id is " + page_id);
            mJDFMessageResult.success(results);

            if (isDebug) {
                Toast.makeText(context,"trackPageEvent is successful and page_id is " + page_id, Toast.LENGTH_LONG).show();
            }

        }  else if (methodName.equals("trackExposureEvent")) {

            JDFMtaHelper.trackExposureEvent(intentMap);

            String event_id = (String) intentMap.get("eid");
            HashMap<String, String> results = new HashMap<>();
            results.put("result", "trackExposureEvent is successful and event_id is " + event_id);
            mJDFMessageResult.success(results);

            if (isDebug) {
                Toast.makeText(context,"trackExposureEvent is successful and event_id is " + event_id, Toast.LENGTH_LONG).show();
            }

        } else if (methodName.equals("trackCustomEvent")) {

            JDFMtaHelper.trackCustomEvent(intentMap);

            String event_id = (String) intentMap.get("eid");
            HashMap<String, String> results = new HashMap<>();
            results.put("result", "trackCustomEvent is successful and event_id is " + event_id);
            mJDFMessageResult.success(results);

            if (isDebug) {
                Toast.makeText(context,"trackCustomEvent is successful and event_id is " + event_id, Toast.LENGTH_LONG).show();
            }

        } else if (methodName.equals("onResume")) {

            // onResume and onPause send no reply through mJDFMessageResult.
            JDFMtaHelper.pageActive();

        } else if (methodName.equals("onPause")) {

            JDFMtaHelper.pageUnActive();
        }

    }
}
