/*
 * Forwards share calls to whatever component the container holds under "belneza", cast to
 * IJDFShare. Each method looks the component up again on every call and does nothing when none is
 * registered, so a dialog caller then never hears back through its result.
 */
package com.belneza.jdf_container_plugin.components.share.api;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;
import com.belneza.jdf_container_plugin.components.share.protocol.IJDFShare;
import com.belneza.jdf_container_plugin.container.JDFContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Static facade over the share component ("belneza"); every call does nothing without one.
 */
public class JDFShareHelper {
    /**
     * Looked up afresh on each call, so a component registered later is picked up; the cast throws
     * if the name holds an object of another type.
     */
    private static IJDFShare getShareComponent() {
        return (IJDFShare) JDFContainer.getComponent("belneza");
    }

    public static void share(String wxAppId, String wbAppId, String qqAppId, String universalLink, String url,
                             String title, String summary, String iconUrl, String eventName) {
        if (null != getShareComponent()) {
            getShareComponent().share(wxAppId, wbAppId, qqAppId, universalLink, url, title, summary, iconUrl, eventName);
        }
    }

    public static void showShareDialog(HashMap params, IJDFMessageResult<Map> result) {
        if (null != getShareComponent()) {
            getShareComponent().showShareDialog(params, result);
        }
    }

    public static void showCustomShareDialog(HashMap params, IJDFMessageResult<Map> result) {
        if (null != getShareComponent()) {
            getShareComponent().showCustomShareDialog(params, result);
        }
    }
}
