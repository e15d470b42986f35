/*
 * Handles share requests from the channel. It extracts the share fields from intentMap and then
 * acts on methodName: "share" passes them to JDFShareHelper.share, the two dialog methods hand the
 * whole map and messageResult to a dialog helper, and "shareWithSystemDialog" opens Android's
 * system chooser for plain text. Only the two dialog paths receive messageResult, so "share",
 * "shareWithSystemDialog" and unknown names get no reply here. The mActivity field keeps the
 * activity found by the most recent system-share call.
 */
package com.belneza.jdf_container_plugin.handler;

import android.app.Activity;
import android.content.Intent;

import com.belneza.jdf_container_plugin.assistant.JDFActivityFrameManager;
import com.belneza.jdf_container_plugin.assistant.JDFCommonUtils;
import com.belneza.jdf_container_plugin.assistant.JDFLogger;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFChannelHandler;
import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.share.api.JDFShareHelper;

import java.util.HashMap;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////
// 分享包
///////////////////////////////////////////////////////////////////////////
public class JDFShareChannelHandler implements IJDFChannelHandler {

    private final static String TAG = JDFShareChannelHandler.class.getSimpleName();

    /**
     * Set only in the system-share branch and overwritten on each such call, possibly with null.
     */
    private Activity mActivity;

    @Override
    public String getModuleName() {
        return "jdf_share_plugin_channel";
    }

    @Override
    public void onChannel(String moduleName, String methodName, final Map<String, Object> intentMap, IJDFMessageResult<Map> messageResult) {
        JDFLogger.getLogger("JDFShare").i("moduleName=" + moduleName + " methodName=" + methodName + " intentMap=" + (intentMap == null ? "{}" : intentMap.toString()));

        // All nine fields are read before the method name is checked, even for branches that
        // ignore them.
        String wxAppId = JDFCommonUtils.getStringValueOf(intentMap, "wxAppId");
        String wbAppId = JDFCommonUtils.getStringValueOf(intentMap, "wbAppId");
        String qqAppId = JDFCommonUtils.getStringValueOf(intentMap, "qqAppId");
        String url = JDFCommonUtils.getStringValueOf(intentMap, "url");
        String universalLink = JDFCommonUtils.getStringValueOf(intentMap, "universalLink");
        String title = JDFCommonUtils.getStringValueOf(intentMap, "title");
        String desc = JDFCommonUtils.getStringValueOf(intentMap, "summary");
        String imgUrl = JDFCommonUtils.getStringValueOf(intentMap, "iconUrl");
        String eventName = JDFCommonUtils.getStringValueOf(intentMap, "eventName");

        if (methodName.equals("share")) {
            // universalLink is passed before url, the reverse of the order in which they were
            // read, so keep this argument order matched to the helper's signature.
            JDFShareHelper.share(wxAppId, wbAppId, qqAppId, universalLink, url, title, desc, imgUrl, eventName);
        } else if ("showShareDialog".equals(methodName)) {
            // The cast needs intentMap to be a HashMap at run time; any other Map implementation
            // throws ClassCastException.
            JDFShareHelper.showShareDialog((HashMap) intentMap, messageResult);
        } else if ("showCustomShareDialog".equals(methodName)) {
            JDFShareHelper.showCustomShareDialog((HashMap) intentMap, messageResult);
        } else if ("shareWithSystemDialog".equals(methodName)) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The shared text comes straight from "content"; a non-String value there throws
            // ClassCastException.
            shareIntent.putExtra(Intent.EXTRA_TEXT, (String) intentMap.get("content"));
            shareIntent.setType("text/plain");
            mActivity = JDFActivityFrameManager.getCurrentFlutterActivity();
            // With no current Flutter activity the share is skipped and nothing is reported back.
            if (null != mActivity) {
                mActivity.startActivity(Intent.createChooser(shareIntent, "分享至.."));
            }
        }
    }

}
