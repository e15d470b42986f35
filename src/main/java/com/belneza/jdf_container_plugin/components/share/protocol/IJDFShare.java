/*
 * Declares what the share facade forwards: a direct share built from text fields and app ids, and
 * two dialogs that take a parameter map and answer through an IJDFMessageResult carrying a Map.
 */
package com.belneza.jdf_container_plugin.components.share.protocol;

import com.belneza.jdf_container_plugin.components.channel.protocol.IJDFMessageResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract for the "belneza" (share) component.
 */
public interface IJDFShare {
    void share(String wxAppId, String wbAppId, String qqAppId, String universalLink, String url,
               String title, String summary, String iconUrl, String eventName);

    void showShareDialog(HashMap params, IJDFMessageResult<Map> result);

    void showCustomShareDialog(HashMap params, IJDFMessageResult<Map> result);
}
