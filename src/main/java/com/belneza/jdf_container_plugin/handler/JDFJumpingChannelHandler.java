/*
 * Handles in-app navigation requests: onChannel logs the call, refreshes mActivity from
 * JDFActivityFrameManager, then hands the map and the result callback to the matching
 * JDFJumpingHelper method. Jumps that start from a screen (open app, web page, back) use the
 * current Flutter activity. The open-app and web-page jumps report "No current activity" through
 * error() when there is none. The map is cast to HashMap for the helper, so it must be that
 * concrete type.
 */
package com.belneza.jdf_container_plugin.handler;

import android.app.Activity;

import com.belneza.jdf_container_plugin.assistant.JDFActivityFrameManager;
import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.jumping.api.JDFJumpingHelper;

import java.util.HashMap;
import java.util.Map;

public class JDFJumpingChannelHandler implements IJDFChannelHandler {

    /**
     * Refreshed at the start of every call, so it holds the activity that is current at that call,
     * not an earlier one.
     */
    private Activity mActivity;

    @Override
    public String getModuleName() {
        return "jdf_jumping_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, Map<String, Object> intentMap, IJDFMessageResult<Map> mJDFMessageResult) {

        JDFLogger.getLogger("JDFJumpping").i( "moduleName=" + moduleName + " methodName=" + methodName
                + " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));

        mActivity = JDFActivityFrameManager.getCurrentFlutterActivity();

        if (methodName.equals("jump")) {

            // jump and jumpToDeeplink need no activity; the cast throws ClassCastException if
            // intentMap is another Map type.
            JDFJumpingHelper.jumpToAndroid((HashMap<String, Object>) intentMap,mJDFMessageResult);

        } else if (methodName.equals("jumpToDeeplink")) {

            JDFJumpingHelper.jumpToDeepLinkAndroid((HashMap<String, Object>) intentMap,mJDFMessageResult);

        } else if (methodName.equals("jumpopenapp")) {

            if (null != mActivity) {
                JDFJumpingHelper.jumpToOpenApp(mActivity,(HashMap<String, Object>) intentMap,mJDFMessageResult);
            } else {
                mJDFMessageResult.error("jump", "No current activity", null);
            }

        } else if (methodName.equals("jumpToWebPage")) {

            if (intentMap.containsKey("web_url")) {
                if (null != mActivity) {

                    // An empty HashMap is passed as the extra-parameter argument, so no other map
                    // entries reach the web jump.
                    JDFJumpingHelper.jumpToWeb(mActivity, (String) intentMap.get("web_url"),new HashMap<String, Object>(),mJDFMessageResult);
                } else {
                    mJDFMessageResult.error("jump", "No current activity", null);
                }
            } else {
                mJDFMessageResult.error("jump", "No specified param 'web_url'", null);
            }
        } else if (methodName.equals("jumpJDRouterWithCallback")) {

            // url and params are taken out separately; params must be a HashMap or null, and when
            // url is absent no helper is called.
            if (null != intentMap && intentMap.containsKey("url")) {
                String url = (String) intentMap.get("url");

                HashMap<String, Object> params = (HashMap<String, Object>) intentMap.get("params");

                JDFJumpingHelper.jumpJDRouterWithCallback(url,params,mJDFMessageResult);

            }

        } else if (null != intentMap && methodName.equals("jumpback")) {

            // The back jump runs only when intentMap is non-null and a current activity exists.
            if (null != mActivity) {
                JDFJumpingHelper.jumpBack(mActivity,mJDFMessageResult);
            }

        }
    }


}
